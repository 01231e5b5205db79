/*
 * Extends RowBookIndex so that its child views are looked up once inflation finishes. Each
 * constructor registers the row with its own OnViewChangedNotifier, and the first onFinishInflate
 * fires that notifier. Firing it calls onViewChanged, which fills mPageNum and mTitle from the
 * page_num and title ids. The build factories construct an instance and call onFinishInflate right
 * away, so both fields are set before the row is returned.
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

public final class RowBookIndex_
    extends RowBookIndex
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against a second notification: onFinishInflate can run from build and again from the
     * parent chain, but the child lookup happens only the first time.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RowBookIndex_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs , defStyle);
        init_();
    }

    public RowBookIndex_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static RowBookIndex build(Context context, AttributeSet attrs, int defStyle) {
        RowBookIndex_ instance = new RowBookIndex_(context, attrs , defStyle);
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
        // This row's notifier is made the current one just long enough to register this row, then
        // the previous notifier is put back so later registrations go to whichever notifier was
        // current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return ((T)findViewById(id));
    }

    public static RowBookIndex build(Context context, AttributeSet attrs) {
        RowBookIndex_ instance = new RowBookIndex_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mPageNum = ((TextView) hasViews.internalFindViewById(R.id.page_num));
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.title));
    }

}
