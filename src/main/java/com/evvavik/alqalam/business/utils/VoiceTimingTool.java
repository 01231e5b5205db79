/*
 * Watches playback position and moves to the next voice clip once a set ending time is reached.
 * startTimer starts a java.util.Timer that fires every VERSE_CHECK_INTERVAL and posts
 * checkEndingTime to the Handler's thread. That check asks the PlayerCallbacks for the position
 * and calls playNextVoice once it reaches mEndingTime. setEndingTime moves the target without
 * restarting the timer, and a negative value makes the next check stop it; stopTimer cancels the
 * timer and tells the callbacks.
 */
package com.evvavik.alqalam.business.utils;

import android.os.Handler;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

class VoiceTimingTool {
    private PlayerCallbacks mPlayerCallbacks;

    private static final String TAG = "VoiceTimingTool";
    /**
     * Polling period in milliseconds, as Timer.schedule takes it, so the end of a clip is noticed
     * up to about 200 ms late.
     */
    private static final long VERSE_CHECK_INTERVAL = 200;
    private final Object progressTimerSync = new Object();
    private Timer progressTimer = null;
    private final Object sync = new Object();
    /**
     * Created without a Looper argument, so it binds to the thread that constructs this object,
     * and every posted checkEndingTime runs on that thread.
     */
    private Handler mHandler = new Handler();
    private int mEndingTime;

    VoiceTimingTool(PlayerCallbacks callbacks) {
        mPlayerCallbacks = callbacks;
    }

    void startTimer(final int endingTime) {
        Log.d("voice", "player>voice> " + "ending at: " + endingTime);
        mEndingTime = endingTime;
        synchronized (progressTimerSync) {
            // Cancels any earlier timer first, so repeated starts do not leave two timers polling.
            if (progressTimer != null) {
                try {
                    progressTimer.cancel();
                    progressTimer = null;
                } catch (Exception ignore) {
                }
            }
            progressTimer = new Timer();
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (sync) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                checkEndingTime();
                            }
                        });
                    }
                }
            }, 0, VERSE_CHECK_INTERVAL);
        }
    }

    void setEndingTime(int endTime) {
        mEndingTime = endTime;
    }

    private void checkEndingTime() {
        Log.d(TAG, "checkEndingTime: ");
        if (mEndingTime > -1) {
            if (mPlayerCallbacks.isPreparing()) {
                Log.d(TAG, "player> " + "preparing.. ");
            } else {
                // Example: with mEndingTime 5000 and checks seeing positions 4900 then 5100, the
                // second check calls playNextVoice. Checks keep firing while the position stays
                // past the target, until setEndingTime or stopTimer changes that.
                if (mPlayerCallbacks.getCurrentPosition() >= mEndingTime) {
                    Log.d(TAG, "player> " + "play next, endingTime: " + mEndingTime + ", this:" + this.hashCode());
                    mPlayerCallbacks.playNextVoice();
                }
            }
        } else {
            stopTimer();
        }
    }

    void stopTimer() {
        Log.d(TAG, "stopTimer: ");
        synchronized (progressTimerSync) {
            if (progressTimer != null) {
                try {
                    Log.d(TAG, "stopProgressTimer: ");
                    progressTimer.cancel();
                    progressTimer = null;
                } catch (Exception e) {
                    Log.e("tmessages", e.toString());
                }
                // Only reached when a timer was running, so calling stopTimer twice reports the
                // stop once.
                mPlayerCallbacks.onProgressTimerStopped();
            }
        }
    }
}
