/*
 * Binds a RowSearchContent row to its description and title views once inflation finishes, then
 * runs afterViews so the click listener and tag handler are set up. Only the two constructors that
 * take attributes are present, matching the parent class. Each build method constructs an instance
 * and calls onFinishInflate itself so the binding also happens for rows made in code.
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

public final class RowSearchContent_
        extends RowSearchContent
        implements HasViews, OnViewChangedListener {

    /**
     * Keeps a second onFinishInflate from repeating the lookup and afterViews.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RowSearchContent_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public RowSearchContent_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static RowSearchContent build(Context context, AttributeSet attrs, int defStyle) {
        RowSearchContent_ instance = new RowSearchContent_(context, attrs, defStyle);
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
        // Registration goes to this view's own notifier, and the notifier that was active before
        // is put back right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static RowSearchContent build(Context context, AttributeSet attrs) {
        RowSearchContent_ instance = new RowSearchContent_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(HasViews hasViews) {
        // Both fields are set before afterViews, which passes mDesc to the tag handler when one
        // exists.
        mDesc = ((TextView) hasViews.internalFindViewById(R.id.desc_search_item));
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.title_search_item));
        afterViews();
    }
}
