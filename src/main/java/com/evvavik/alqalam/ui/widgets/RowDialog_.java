/*
 * Subclass of RowDialog that fills mValue and mTitle from the value and title ids once inflation
 * finishes. Constructors register the row with a private OnViewChangedNotifier, and the first
 * onFinishInflate fires it into onViewChanged. No extra setup runs after the lookup; RowDialog
 * sets its click listener and typeface in its own constructor.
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

public final class RowDialog_
    extends RowDialog
    implements HasViews, OnViewChangedListener
{

    /**
     * Ensures the lookup runs only on the first onFinishInflate; later calls go straight to the
     * parent.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RowDialog_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs , defStyle);
        init_();
    }

    public RowDialog_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static RowDialog build(Context context, AttributeSet attrs, int defStyle) {
        RowDialog_ instance = new RowDialog_(context, attrs , defStyle);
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
        // This row's notifier is current only while the row registers, then the previous notifier
        // is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return ((T)findViewById(id));
    }

    public static RowDialog build(Context context, AttributeSet attrs) {
        RowDialog_ instance = new RowDialog_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mValue = ((TextView) hasViews.internalFindViewById(R.id.value));
        // mTitle is a platform TextView while mValue uses the TextView imported here, matching the
        // two field types in RowDialog.
        mTitle = ((android.widget.TextView) hasViews.internalFindViewById(R.id.title));
    }

}
