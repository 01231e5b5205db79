/*
 * STAND-IN written for this project: the real class is part of Google Play services analytics,
 * which no open registry serves. It keeps only what BaseApplication calls; its parameters stay in
 * memory and are sent nowhere.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> mParams = new HashMap<>();

    Tracker() {
    }

    /**
     * Sets a parameter (such as "ga_trackingId") for the hits this tracker would send.
     */
    public void set(String key, String value) {
        mParams.put(key, value);
    }
}
