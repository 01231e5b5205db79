package com.evvavik.alqalam.business.utils;

import android.content.Context;

/**
 * The app's name for the text engine's tablet check; both give the same answer.
 */
public class Tablet {

    public static boolean isTablet(Context context) {
        return my.smart.reader.helpers.Tablet.isTablet(context);
    }
}
