package com.artifex.mupdfdemo;

import android.content.Context;
import android.util.TypedValue;

/**
 * Density-independent pixels to pixels.
 */
public class DPConverter {

    /**
     * For example 25 dp at density 2 gives 50 px.
     */
    public static float toPX(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
