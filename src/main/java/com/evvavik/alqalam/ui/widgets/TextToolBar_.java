/*
 * Extends TextToolBar so that, once its children exist, the PDF icon and the percentage label are
 * looked up into inherited fields. The two buttons then forward clicks to pdfClicked and
 * menuClick, and afterView runs. Each constructor registers the instance with a notifier of its
 * own, and the first onFinishInflate fires it, which runs onViewChanged.
 */
package com.evvavik.alqalam.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evvavik.alqalam.R;

import nl.v.ImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TextToolBar_
    extends TextToolBar
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against binding twice when onFinishInflate is called more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TextToolBar_(Context context) {
        super(context);
        init_();
    }

    public TextToolBar_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TextToolBar_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Direct construction skips the inflater, so onFinishInflate is called here to run the binding
     * before the instance is returned.
     */
    public static TextToolBar build(Context context) {
        TextToolBar_ instance = new TextToolBar_(context);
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
        // The static current notifier is swapped for this instance's notifier only while
        // registering, then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static TextToolBar build(Context context, AttributeSet attrs) {
        TextToolBar_ instance = new TextToolBar_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static TextToolBar build(Context context, AttributeSet attrs, int defStyle) {
        TextToolBar_ instance = new TextToolBar_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // TextToolBar's icon and label methods, such as setBookId, need both of these views to be
        // found.
        mPdf = hasViews.internalFindViewById(R.id.toolbar_pdf);
        percent_download = hasViews.internalFindViewById(R.id.percent_download);
        View view_pdf_fr = hasViews.internalFindViewById(R.id.pdf_fr);
        View view_search_book = hasViews.internalFindViewById(R.id.search_book);
        // The pdf_fr view, not mPdf itself, receives PDF clicks; search_book opens the side menu
        // through menuClick.
        if (view_pdf_fr!= null) {
            view_pdf_fr.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TextToolBar_.this.pdfClicked();
                }

            }
            );
        }
        if (view_search_book!= null) {
            view_search_book.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TextToolBar_.this.menuClick();
                }

            }
            );
        }
        // Runs last, after the fields and listeners are in place.
        afterView();
    }

}
