/*
 * Turns raw touches on a target view into reader actions. A touch listener feeds every event to a
 * scale detector and a gesture detector. Their callbacks here forward long presses, single taps,
 * horizontal flings and the end of a pinch to an ITouchListeners. A fling becomes the next or
 * previous page, with the direction flipped for right-to-left text, and a finished pinch changes
 * the background colour.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.widgets.text;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

import com.evvavik.alqalam.business.Locale;

public class BookGestures
        implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {

    private ScaleGestureDetector mScaleDetector;

    GestureDetectorCompat mGestureDetector;

    View mTarget;

    ITouchListeners mITouchListeners;


    /**
     * Building this object replaces any touch listener already set on the target.
     */
    public BookGestures(Context ctx,View target,ITouchListeners touchListeners) {
        mTarget = target;
        mGestureDetector = new GestureDetectorCompat(ctx, this);
        mScaleDetector = new ScaleGestureDetector(ctx, this);
        mITouchListeners = touchListeners;
        mTarget.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mScaleDetector.onTouchEvent(event);
                mGestureDetector.onTouchEvent(event);
                // Returning false leaves each event unconsumed, so the target view still gets it
                // for its own handling.
                return false;
            }
        });
    }

    @Override
    public boolean onDown(MotionEvent e) {

        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1,MotionEvent e2, float velocityX, float velocityY) {
        final float dY = e2.getY() - e1.getY();

        final float dX = e2.getX() - e1.getX();

        // A fling counts only when it is mostly horizontal and passes both thresholds. For
        // example, dX = -200, dY = 40 and velocityX = 300 pass. That leftward swipe shows the next
        // page in left-to-right text and the previous page in right-to-left text.
        if (mITouchListeners != null)
            if ((Math.abs(dX) > Math.abs(dY)) && (Math.abs(dX) > SWIPE_THRESHOLD) && (Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD)) {
                if (dX >= 0) {
                    if (Locale.isLTR()) {
                        mITouchListeners.showPreviousPage();
                    } else {
                        mITouchListeners.showNextPage();
                    }
                } else {
                    if (Locale.isLTR()) {
                        mITouchListeners.showNextPage();
                    } else {
                        mITouchListeners.showPreviousPage();
                    }
                }
            }
        // The fling is reported as handled even when no page changes.
        return true;
    }

    /**
     * Minimum horizontal travel between the down and up events, in the events' pixel coordinates.
     */
    static final float SWIPE_THRESHOLD = 150.0F;

    /**
     * Minimum horizontal speed, in the detector's velocity units of pixels per second.
     */
    static final float SWIPE_VELOCITY_THRESHOLD = 150.0F;

    @Override
    public void onLongPress(MotionEvent e) {
        if (mITouchListeners != null)
            mITouchListeners.onLongPress(e);

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {


    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // Whether the tap counts as handled is left to the listener.
        if (mITouchListeners != null)
            return mITouchListeners.onSingleTapUp(event);
        else
            return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // Only the end of a pinch acts, and the scale factor is ignored. onScale and onScaleBegin
        // just return true so the gesture goes on.
        if (mITouchListeners != null)
            mITouchListeners.changeBgColor();
    }

    /**
     * Receiver of the reader actions; with a null listener every gesture is ignored.
     */
    public interface ITouchListeners {

        void onLongPress(MotionEvent e);

        boolean onSingleTapUp(MotionEvent event);

        void changeBgColor();

        void showNextPage();

        void showPreviousPage();
    }
}
