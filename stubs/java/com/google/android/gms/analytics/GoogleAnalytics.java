/*
 * STAND-IN written for this project: the real class is part of Google Play services analytics,
 * which no open registry serves. It keeps only what BaseApplication calls and sends or stores
 * nothing: trackers are plain in-memory objects.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final Logger mLogger = new Logger();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Logger getLogger() {
        return mLogger;
    }

    /**
     * @param configResId the tracker's XML configuration (not read by this stand-in)
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    /**
     * The analytics log's verbosity.
     */
    public static class Logger {

        private int mLogLevel;

        public void setLogLevel(int level) {
            mLogLevel = level;
        }
    }
}
