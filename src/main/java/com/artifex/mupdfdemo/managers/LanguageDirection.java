package com.artifex.mupdfdemo.managers;

/**
 * Writing direction of the open book.
 */
public enum LanguageDirection {
    LTR,
    RTL
}
