/*
 * Binds a RowNews row to its child views once inflation finishes: each constructor registers the
 * instance with its own OnViewChangedNotifier, and the first onFinishInflate makes that notifier
 * call onViewChanged. onViewChanged looks up the title, description, image and progress views and
 * then runs afterViews. The static build methods construct an instance and call onFinishInflate
 * themselves, so the same binding also runs when the row is created in code.
 */
package com.evvavik.alqalam.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvavik.alqalam.R;

import nl.v.ImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RowNews_
        extends RowNews
        implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate so the lookup and afterViews run at most once, even if
     * build has already called it and the framework calls it again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RowNews_(Context context) {
        super(context);
        init_();
    }

    public RowNews_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public RowNews_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static RowNews build(Context context) {
        RowNews_ instance = new RowNews_(context);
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
        // Swaps this instance's notifier in, registers this view with it, then restores the
        // previous one, so the registration lands only on this view's notifier and leaves any
        // other active notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static RowNews build(Context context, AttributeSet attrs) {
        RowNews_ instance = new RowNews_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static RowNews build(Context context, AttributeSet attrs, int defStyle) {
        RowNews_ instance = new RowNews_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(HasViews hasViews) {
        // Every field is assigned before afterViews runs, since afterViews may rely on them.
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.title));
        mDescription = ((TextView) hasViews.internalFindViewById(R.id.short_des));
        mImage = ((ImageView) hasViews.internalFindViewById(R.id.icon));
        mProgress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        afterViews();
    }
}
