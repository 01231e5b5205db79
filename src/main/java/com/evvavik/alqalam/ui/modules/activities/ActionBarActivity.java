package com.evvavik.alqalam.ui.modules.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.business.utils.ShareContent;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import de.greenrobot.event.EventBus;

/**
 * Base of the app's screens: keeps BaseApplication's current activity, and registers the activity
 * on the EventBus from onCreate to onDestroy when it declares onEvent* handlers (EventBus throws for
 * a subscriber without any).
 */
public class ActionBarActivity extends AppCompatActivity {

    private boolean mRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.setCurrentActivity(this);
        if (hasEventHandlers()) {
            EventBus.getDefault().register(this);
            mRegistered = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseApplication.setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        if (mRegistered) {
            EventBus.getDefault().unregister(this);
            mRegistered = false;
        }
        if (BaseApplication.getCurrentActivity() == this) {
            BaseApplication.setCurrentActivity(null);
        }
        super.onDestroy();
    }

    private boolean hasEventHandlers() {
        for (Method method : getClass().getMethods()) {
            if (method.getName().startsWith("onEvent") && method.getParameterTypes().length == 1
                    && Modifier.isPublic(method.getModifiers()) && !Modifier.isStatic(method.getModifiers())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the share chooser for the text and copies it to the clipboard.
     */
    public void shareContent(String subject, String body) {
        ShareContent.shareContent(this, subject, body);
    }
}
