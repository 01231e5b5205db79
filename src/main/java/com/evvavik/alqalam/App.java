package com.evvavik.alqalam;

import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.business.app.MyPrefs_;

/**
 * The manifest's application: gives BaseApplication its preferences and tracker id before it starts.
 */
public class App extends BaseApplication {

    @Override
    public void onCreate() {
        sMyPrefs = new MyPrefs_(this);
        google_analytic_tracker_id = "UA-000000-0";
        super.onCreate();
    }
}
