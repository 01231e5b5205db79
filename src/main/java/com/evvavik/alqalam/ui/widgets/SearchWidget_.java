/*
 * Binds a SearchWidget to its background, search icon, hint, edit box and close button once
 * inflation finishes, attaches the close click handler, and then runs afterviews. Each constructor
 * registers the instance with its own OnViewChangedNotifier, and the first onFinishInflate
 * triggers onViewChanged through it. The build methods call onFinishInflate themselves for widgets
 * created in code.
 */
package com.evvavik.alqalam.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.evvavik.alqalam.R;

import nl.v.ImageView;
import nl.v.RelativeLayout;
import nl.v.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchWidget_
        extends SearchWidget
        implements HasViews, OnViewChangedListener {

    /**
     * Ensures the lookup, the close handler and afterviews run only on the first onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SearchWidget_(Context context) {
        super(context);
        init_();
    }

    public SearchWidget_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SearchWidget_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static SearchWidget build(Context context) {
        SearchWidget_ instance = new SearchWidget_(context);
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
        // Registers this view with its own notifier and then restores the previously active one,
        // so other views keep their registrations.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static SearchWidget build(Context context, AttributeSet attrs) {
        SearchWidget_ instance = new SearchWidget_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SearchWidget build(Context context, AttributeSet attrs, int defStyle) {
        SearchWidget_ instance = new SearchWidget_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(HasViews hasViews) {
        mBackView = ((RelativeLayout) hasViews.internalFindViewById(R.id.back_view));
        mSearchIcon = ((ImageView) hasViews.internalFindViewById(R.id.search_ic));
        mHint = ((TextView) hasViews.internalFindViewById(R.id.hint));
        mSearchBox = ((EditText) hasViews.internalFindViewById(R.id.box));
        mCloseIcon = ((ImageView) hasViews.internalFindViewById(R.id.close_btn));

        // The close handler is attached only when the layout has a close_btn view; afterviews
        // comes last because it needs mSearchBox and mSearchIcon to be set already.
        if (mCloseIcon != null) {
            mCloseIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SearchWidget_.this.closeClicked();
                }
            });
        }
        afterviews();
    }
}
