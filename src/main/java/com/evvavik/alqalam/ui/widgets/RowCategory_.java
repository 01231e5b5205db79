/*
 * Subclass of RowCategory that finds mImg, mName and mBookNum by id once inflation finishes, then
 * calls afterViews to attach the row click listener. The constructors register the row with a
 * private OnViewChangedNotifier, and the first onFinishInflate fires it into onViewChanged. The
 * build factories construct the row and call onFinishInflate at once, so the returned row already
 * has its views and click handling.
 */
package com.evvavik.alqalam.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evvavik.alqalam.R;

import nl.v.ImageView;
import nl.v.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RowCategory_
    extends RowCategory
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the view lookup and afterViews to a single run even if onFinishInflate is called more
     * than once.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RowCategory_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs , defStyle);
        init_();
    }

    public RowCategory_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public RowCategory_(Context context) {
        super(context);
        init_();
    }

    /**
     * Builds without an attribute set; the three factories differ only in which constructor they
     * use.
     */
    public static RowCategory build(Context context) {
        RowCategory_ instance = new RowCategory_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static RowCategory build(Context context, AttributeSet attrs, int defStyle) {
        RowCategory_ instance = new RowCategory_(context, attrs , defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to this row's notifier, and the prior notifier is restored right
        // afterward.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return ((T)findViewById(id));
    }

    public static RowCategory build(Context context, AttributeSet attrs) {
        RowCategory_ instance = new RowCategory_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mImg = ((ImageView) hasViews.internalFindViewById(R.id.img));
        mName = ((TextView) hasViews.internalFindViewById(R.id.name));
        mBookNum = ((TextView) hasViews.internalFindViewById(R.id.book_num));
        // Runs after the lookups; bindViews needs onFinishInflate to have run first, or the view
        // fields are still null.
        afterViews();
    }

}
