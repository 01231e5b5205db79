/*
 * Subclass of RowBookTransWriter that finds mTitle (id name) and mIcon (id ic) after inflation and
 * then runs afterViews to hook up the row click. Constructors register the row with a private
 * OnViewChangedNotifier, and the first onFinishInflate fires it, which calls onViewChanged. The
 * build factories call onFinishInflate themselves, so a row made in code is fully wired on return.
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

public final class RowBookTransWriter_
    extends RowBookTransWriter
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so the lookup and afterViews run once; later calls only
     * reach the parent's onFinishInflate.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RowBookTransWriter_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs , defStyle);
        init_();
    }

    public RowBookTransWriter_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static RowBookTransWriter build(Context context, AttributeSet attrs, int defStyle) {
        RowBookTransWriter_ instance = new RowBookTransWriter_(context, attrs , defStyle);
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
        // The notifier swap is undone right after registering, so only this row is attached to
        // onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return ((T)findViewById(id));
    }

    public static RowBookTransWriter build(Context context, AttributeSet attrs) {
        RowBookTransWriter_ instance = new RowBookTransWriter_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.name));
        mIcon = ((ImageView) hasViews.internalFindViewById(R.id.ic));
        // afterViews is called only here, so a row whose onFinishInflate never runs gets no click
        // listener.
        afterViews();
    }

}
