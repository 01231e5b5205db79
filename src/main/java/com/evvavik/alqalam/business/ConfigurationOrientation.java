/*
 * Reports whether the device is in portrait, from a Context's current resources, or in landscape,
 * from a Configuration handed to a change callback.
 */
package com.evvavik.alqalam.business;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

public class ConfigurationOrientation {

    public static boolean isPortrait(Context context){
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Any orientation other than landscape, undefined included, logs PORTRAIT and returns false.
     */
    public static boolean isLandscape(Configuration newConfig){
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.e("On Config Change", "LANDSCAPE");
            return true;
        }else {
            Log.e("On Config Change", "PORTRAIT");
            return false;
        }
    }

}
