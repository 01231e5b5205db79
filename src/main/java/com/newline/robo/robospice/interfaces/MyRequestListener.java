package com.newline.robo.robospice.interfaces;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.evvavik.alqalam.R;
import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * A RoboSpice listener with a completion hook: MyRequestListenerNotifier calls onRequestComplete()
 * on the main thread right after onRequestSuccess or onRequestFailure (a cancelled request counts
 * as a failure with a RequestCancelledException).
 */
public abstract class MyRequestListener<T> implements RequestListener<T> {

    private static final String TAG = MyRequestListener.class.getSimpleName();

    /**
     * Logs the failure and tells the user, unless the request was cancelled on purpose.
     */
    public void onRequestFailure(SpiceException spiceException, Context context) {
        Log.w(TAG, "request failed", spiceException);
        if (context != null && !(spiceException instanceof RequestCancelledException)) {
            Toast.makeText(context, R.string.check_connection, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestSuccess(T result) {
        Log.d(TAG, "request succeeded");
    }

    public void onRequestComplete() {
        Log.d(TAG, "request complete");
    }
}
