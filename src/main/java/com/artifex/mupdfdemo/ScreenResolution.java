package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Size of the screen in its current orientation.
 */
public class ScreenResolution {

    /**
     * @return width (x) and height (y) in pixels
     */
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
