/*
 * Concrete RowDialogTap that wires up its child views. Each instance registers itself on its own
 * change notifier. The first onFinishInflate fires that notifier, so onViewChanged looks up the
 * value and title views by id. Rows created in code should come from the build methods, because
 * onFinishInflate otherwise runs only when the row is inflated from a layout.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evvavik.alqalam.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RowDialogTap_ extends RowDialogTap implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RowDialogTap_(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public RowDialogTap_(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Constructs the row and forces the view lookup, so the returned row is ready for bindViews
     * without being inflated from a layout.
     */
    public static RowDialogTap build(final Context context, final AttributeSet attrs, final int defStyle) {
        final RowDialogTap_ instance = new RowDialogTap_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public static RowDialogTap build(final Context context, final AttributeSet attrs) {
        final RowDialogTap_ instance = new RowDialogTap_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag limits the lookup to one run per instance, even if onFinishInflate is called
        // more than once.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swapping in this instance's notifier makes registerOnViewChangedListener attach to it
        // and not to another notifier. The previous notifier is restored right after, so other
        // views being set up are not affected.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(final int id) {
        // Unchecked cast: the caller's target type must match the view with that id, or a
        // ClassCastException surfaces at the assignment.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(final HasViews hasViews) {
        // R.id.value and R.id.title must exist in the row's layout; a missing id leaves that field
        // null.
        mValue = hasViews.internalFindViewById(R.id.value);
        mTitle = hasViews.internalFindViewById(R.id.title);
    }

}
