/*
 * STAND-IN written for this project for jfeinstein10's SlidingMenu library (not served by any
 * registry; the app's copy also had addViewTop). It keeps the members the reader calls plus the
 * opening, toggling and state of the menus: an activity's content slides aside to show a menu
 * behind it, on the left (the menu) or on the right (the secondary menu). Swiping to open is not
 * part of it: the reader only uses TOUCHMODE_NONE.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {

    /** The menu on the left only. */
    public static final int LEFT = 0;
    /** The menu on the right only. */
    public static final int RIGHT = 1;
    /** The menu on the left and the secondary menu on the right. */
    public static final int LEFT_RIGHT = 2;

    /** No swipe on the content opens a menu. */
    public static final int TOUCHMODE_NONE = 2;

    /** attachToActivity: the activity's content view (not the whole window) slides. */
    public static final int SLIDING_CONTENT = 1;

    /** Part of the width a menu takes. */
    private static final float MENU_WIDTH_RATIO = 0.8f;
    private static final long ANIMATION_MS = 250;

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout mMenu;
    private final FrameLayout mSecondaryMenu;
    private final FrameLayout mAbove;
    private int mMode = LEFT;
    /** The menu showing (mMenu or mSecondaryMenu), or null while the content shows. */
    private View mShowing;
    private OnClosedListener mOnClosedListener;

    public SlidingMenu(Context context) {
        super(context);
        mMenu = new FrameLayout(context);
        mSecondaryMenu = new FrameLayout(context);
        mAbove = new FrameLayout(context);
        mMenu.setVisibility(INVISIBLE);
        mSecondaryMenu.setVisibility(INVISIBLE);
        // the menus are behind the content: added first, drawn first
        addView(mMenu);
        addView(mSecondaryMenu);
        addView(mAbove);
    }

    /**
     * LEFT, RIGHT or LEFT_RIGHT: where the menu is and whether the secondary menu is used.
     */
    public void setMode(int mode) {
        mMode = mode;
        requestLayout();
    }

    /**
     * How a swipe on the content opens a menu; only TOUCHMODE_NONE (never) is supported.
     */
    public void setTouchModeAbove(int touchMode) {
        if (touchMode != TOUCHMODE_NONE) {
            throw new IllegalArgumentException("only TOUCHMODE_NONE is supported");
        }
    }

    /**
     * Puts this menu in the place of the activity's content view, which becomes the sliding
     * content. Call after the activity's setContentView.
     *
     * @param slideStyle       SLIDING_CONTENT
     * @param actionbarOverlay whether the activity's action bar overlays the content (this
     *                         stand-in does not move the action bar either way)
     */
    public void attachToActivity(Activity activity, int slideStyle, boolean actionbarOverlay) {
        if (slideStyle != SLIDING_CONTENT) {
            throw new IllegalArgumentException("only SLIDING_CONTENT is supported");
        }
        if (getParent() != null) {
            throw new IllegalStateException("this SlidingMenu is already attached");
        }
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        View content = contentParent.getChildAt(0);
        contentParent.removeView(content);
        mAbove.addView(content, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        contentParent.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Adds a view over the top of the content (it slides with it), e.g. a toolbar.
     */
    public void addViewTop(View view) {
        mAbove.addView(view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setMenu(int layoutResId) {
        setMenu(mMenu, layoutResId);
    }

    /**
     * The menu on the right in LEFT_RIGHT mode.
     */
    public void setSecondaryMenu(int layoutResId) {
        setMenu(mSecondaryMenu, layoutResId);
    }

    private void setMenu(FrameLayout holder, int layoutResId) {
        holder.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, holder, true);
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mOnClosedListener = listener;
    }

    public void showMenu(boolean animate) {
        show(mMenu, animate);
    }

    public void showSecondaryMenu(boolean animate) {
        if (mMode != LEFT_RIGHT) {
            throw new IllegalStateException("the secondary menu needs LEFT_RIGHT mode");
        }
        show(mSecondaryMenu, animate);
    }

    /**
     * Closes the menu that shows, if any; the closed listener is told once the content is back.
     */
    public void showContent(boolean animate) {
        if (mShowing == null) {
            return;
        }
        final View closing = mShowing;
        mShowing = null;
        slide(0, animate, new Runnable() {
            @Override
            public void run() {
                closing.setVisibility(INVISIBLE);
                if (mOnClosedListener != null) {
                    mOnClosedListener.onClosed();
                }
            }
        });
    }

    /**
     * Shows the menu if the content shows, else the content.
     */
    public void toggle(boolean animate) {
        if (isMenuShowing()) {
            showContent(animate);
        } else {
            showMenu(animate);
        }
    }

    /**
     * True while either menu shows.
     */
    public boolean isMenuShowing() {
        return mShowing != null;
    }

    public boolean isSecondaryMenuShowing() {
        return mShowing == mSecondaryMenu;
    }

    private void show(View menu, boolean animate) {
        if (mShowing == menu) {
            return;
        }
        mShowing = menu;
        mMenu.setVisibility(menu == mMenu ? VISIBLE : INVISIBLE);
        mSecondaryMenu.setVisibility(menu == mSecondaryMenu ? VISIBLE : INVISIBLE);
        slide(menuOnRight(menu) ? -menuWidth() : menuWidth(), animate, null);
    }

    private void slide(float translationX, boolean animate, Runnable endAction) {
        mAbove.animate().cancel();
        if (animate) {
            mAbove.animate().translationX(translationX).setDuration(ANIMATION_MS).withEndAction(endAction);
        } else {
            mAbove.setTranslationX(translationX);
            if (endAction != null) {
                endAction.run();
            }
        }
    }

    private boolean menuOnRight(View menu) {
        return menu == mSecondaryMenu || mMode == RIGHT;
    }

    private int menuWidth() {
        return (int) (getWidth() * MENU_WIDTH_RATIO);
    }

    /**
     * While a menu shows, a touch on the content returns to the content.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mShowing != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float x = event.getX() - mAbove.getTranslationX();
            return x >= 0 && x < mAbove.getWidth();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mShowing != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
            showContent(true);
        }
        return mShowing != null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        int menuWidth = MeasureSpec.makeMeasureSpec((int) (width * MENU_WIDTH_RATIO), MeasureSpec.EXACTLY);
        mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), exactHeight);
        mMenu.measure(menuWidth, exactHeight);
        mSecondaryMenu.measure(menuWidth, exactHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        mAbove.layout(0, 0, width, height);
        layoutMenu(mMenu, width, height);
        layoutMenu(mSecondaryMenu, width, height);
        if (mShowing != null) {
            // keep an open menu open at the new width
            mAbove.setTranslationX(menuOnRight(mShowing) ? -menuWidth() : menuWidth());
        }
    }

    private void layoutMenu(View menu, int width, int height) {
        int menuWidth = menu.getMeasuredWidth();
        if (menuOnRight(menu)) {
            menu.layout(width - menuWidth, 0, width, height);
        } else {
            menu.layout(0, 0, menuWidth, height);
        }
    }
}
