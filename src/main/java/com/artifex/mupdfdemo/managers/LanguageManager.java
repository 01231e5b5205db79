package com.artifex.mupdfdemo.managers;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * Language of the open book: its writing direction and locale. MuPDFActivity sets it from its
 * launch intent; before that (or after the process was restarted) it follows the default locale.
 */
public class LanguageManager {
    private static LanguageManager singleton;

    private final LanguageDirection direction;
    private final Locale locale;

    public static void init(LanguageDirection direction, Locale locale) {
        singleton = new LanguageManager(direction, locale);
    }

    public static LanguageManager instance() {
        if (singleton == null) {
            Locale locale = Locale.getDefault();
            singleton = new LanguageManager(
                    TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL
                            ? LanguageDirection.RTL : LanguageDirection.LTR,
                    locale);
        }
        return singleton;
    }

    private LanguageManager(LanguageDirection direction, Locale locale) {
        this.direction = direction;
        this.locale = locale;
    }

    public boolean isRTL() {
        return direction == LanguageDirection.RTL;
    }

    public Locale getLocale() {
        return locale;
    }
}
