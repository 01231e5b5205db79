/*
 * Subclass of RowBook that, once inflation finishes, looks up the row's images, progress bars and
 * text views by id and then calls afterView. Each constructor registers the row with its own
 * OnViewChangedNotifier, and the first onFinishInflate fires it, which runs onViewChanged. The
 * three build factories mirror the three constructors and call onFinishInflate before returning.
 * Code that builds a row directly therefore gets the fields set without waiting for the framework
 * to call onFinishInflate.
 */
package com.evvavik.alqalam.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.evvavik.alqalam.R;

import nl.v.ImageView;
import nl.v.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RowBook_
    extends RowBook
    implements HasViews, OnViewChangedListener
{

    /**
     * True after the first onFinishInflate, so later calls skip the notification and only run the
     * parent's onFinishInflate.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RowBook_(Context context) {
        super(context);
        init_();
    }

    public RowBook_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs , defStyle);
        init_();
    }

    public RowBook_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * For use without an attribute set; the factory calls onFinishInflate itself rather than
     * leaving it to the framework.
     */
    public static RowBook build(Context context) {
        RowBook_ instance = new RowBook_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static RowBook build(Context context, AttributeSet attrs, int defStyle) {
        RowBook_ instance = new RowBook_(context, attrs , defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public static RowBook build(Context context, AttributeSet attrs) {
        RowBook_ instance = new RowBook_(context, attrs);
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
        // This row's notifier is swapped in only for the registration, then the previous one is
        // restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return ((T)findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout leaves its field null, since findViewById returns null
        // when nothing matches.
        mBookImage = ((ImageView) hasViews.internalFindViewById(R.id.book_img));
        mCollectionImage = ((ImageView) hasViews.internalFindViewById(R.id.collection_img));
        mProgress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        mNewIcon = ((ImageView) hasViews.internalFindViewById(R.id.new_ic));
        mSelectedIcon = ((ImageView) hasViews.internalFindViewById(R.id.select_ic));
        mDownloadPercent = ((TextView) hasViews.internalFindViewById(R.id.download_percent));
        mBookTitle = ((TextView) hasViews.internalFindViewById(R.id.book_title));
        mCatLbl = ((TextView) hasViews.internalFindViewById(R.id.cat_lbl));
        mAuthor = ((TextView) hasViews.internalFindViewById(R.id.book_author));
        mCats = ((TextView) hasViews.internalFindViewById(R.id.book_category));
        mDownloadProgress = ((ProgressBar) hasViews.internalFindViewById(R.id.download_progress));
        bookLanguageText = (TextView) hasViews.internalFindViewById(R.id.tv_bookLanguage);
        // Called after every field is set, so afterView can use any of these views.
        afterView();
    }

}
