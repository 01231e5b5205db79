/*
 * Binds a RowSearch row to its title and page views once inflation finishes, then runs afterViews
 * to attach the click listener. Each constructor registers the instance with its own
 * OnViewChangedNotifier, and the first onFinishInflate makes that notifier call onViewChanged. The
 * build methods construct an instance and call onFinishInflate themselves so rows created in code
 * are bound the same way.
 */
package com.evvavik.alqalam.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evvavik.alqalam.R;

import nl.v.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RowSearch_
        extends RowSearch
        implements HasViews, OnViewChangedListener {

    /**
     * Makes onFinishInflate run the lookup and afterViews only once, even when both build and the
     * framework call it.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RowSearch_(Context context) {
        super(context);
        init_();
    }

    public RowSearch_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public RowSearch_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static RowSearch build(Context context) {
        RowSearch_ instance = new RowSearch_(context);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The swap keeps the registration on this instance's notifier and restores the previously
        // active one afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a view of the wrong type only shows up as a ClassCastException
        // where onViewChanged assigns the result.
        return (T) findViewById(id);
    }

    public static RowSearch build(Context context, AttributeSet attrs) {
        RowSearch_ instance = new RowSearch_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static RowSearch build(Context context, AttributeSet attrs, int defStyle) {
        RowSearch_ instance = new RowSearch_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(HasViews hasViews) {
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.title));
        mPageTitle = ((TextView) hasViews.internalFindViewById(R.id.page));
        afterViews();
    }
}
