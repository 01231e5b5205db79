/*
 * STAND-IN written for this project for the SlidingMenu library (not served by any registry; the
 * app's copy also had addViewTop), with just the members the reader calls. It takes the place of
 * the activity's content, which it holds with a view laid over its top, and keeps the two menus
 * (left and right) hidden behind it: the reader opens its menus in its own drawers and only ever
 * asks this one to show its content.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    /** The menu on the left and the secondary menu on the right. */
    public static final int LEFT_RIGHT = 2;
    /** No swipe on the content opens a menu. */
    public static final int TOUCHMODE_NONE = 2;
    /** attachToActivity: the activity's content view (not the whole window) is held. */
    public static final int SLIDING_CONTENT = 1;

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout mMenu;
    private final FrameLayout mSecondaryMenu;
    private final FrameLayout mAbove;
    private OnClosedListener mOnClosedListener;

    public SlidingMenu(Context context) {
        super(context);
        mMenu = new FrameLayout(context);
        mSecondaryMenu = new FrameLayout(context);
        mAbove = new FrameLayout(context);
        mMenu.setVisibility(GONE);
        mSecondaryMenu.setVisibility(GONE);
        addView(mMenu);
        addView(mSecondaryMenu);
        addView(mAbove);
    }

    public void setMode(int mode) {
        if (mode != LEFT_RIGHT) {
            throw new IllegalArgumentException("only LEFT_RIGHT is supported");
        }
    }

    public void setTouchModeAbove(int touchMode) {
        if (touchMode != TOUCHMODE_NONE) {
            throw new IllegalArgumentException("only TOUCHMODE_NONE is supported");
        }
    }

    /**
     * Puts this menu in the place of the activity's content view, which it then holds. Call after
     * the activity's setContentView.
     */
    public void attachToActivity(Activity activity, int slideStyle, boolean actionbarOverlay) {
        if (slideStyle != SLIDING_CONTENT) {
            throw new IllegalArgumentException("only SLIDING_CONTENT is supported");
        }
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        View content = contentParent.getChildAt(0);
        contentParent.removeView(content);
        mAbove.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentParent.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Lays a view, e.g. a toolbar, over the top of the content. */
    public void addViewTop(View view) {
        mAbove.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setMenu(int layoutResId) {
        mMenu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, mMenu, true);
    }

    /** The menu on the right in LEFT_RIGHT mode. */
    public void setSecondaryMenu(int layoutResId) {
        mSecondaryMenu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, mSecondaryMenu, true);
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mOnClosedListener = listener;
    }

    /** Shows the content: a menu that shows is hidden and the closed listener told. */
    public void showContent(boolean animate) {
        if (mMenu.getVisibility() == VISIBLE || mSecondaryMenu.getVisibility() == VISIBLE) {
            mMenu.setVisibility(GONE);
            mSecondaryMenu.setVisibility(GONE);
            if (mOnClosedListener != null) {
                mOnClosedListener.onClosed();
            }
        }
    }
}
