/*
 * Starts a SpiceManager bound to AppSpiceService in onCreate and stops it in onDestroy, and offers
 * empty hooks for subclasses. preInitialize runs during onCreate, and its result decides whether
 * onAfterView later calls onInitialize and then afterInitialize.
 */
package com.evvavik.alqalam.ui.modules.activities;

import android.os.Bundle;

import com.evvavik.alqalam.business.app.AppSpiceService;
import com.octo.android.robospice.SpiceManager;

public class BaseActivity extends ActionBarActivity {

    private boolean continueLifeCycle = true;
    public SpiceManager mSpiceManager = new SpiceManager(AppSpiceService.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (runSpice()) {
            mSpiceManager.start(this);
        }

        continueLifeCycle = preInitialize();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // runSpice is asked again here, so a subclass must give the same answer as in onCreate, or
        // a started manager is not stopped.
        if (mSpiceManager.isStarted() && runSpice()) {
            mSpiceManager.shouldStop();
        }
    }

    protected void onAfterView() {
        if (!continueLifeCycle)
            return;

        onInitialize();
        afterInitialize();
    }

    protected void onInitialize() {
    }

    protected boolean runSpice() {
        return true;
    }

    protected boolean preInitialize() {
        return true;
    }

    protected void afterInitialize() {

    }

}
