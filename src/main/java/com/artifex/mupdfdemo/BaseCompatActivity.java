package com.artifex.mupdfdemo;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the viewer's screens. They set their own Toolbar as the action bar, so their theme has
 * no action bar.
 */
public abstract class BaseCompatActivity extends AppCompatActivity {
}
