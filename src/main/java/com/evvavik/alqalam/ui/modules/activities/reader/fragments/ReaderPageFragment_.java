/*
 * Adds view binding to ReaderPageFragment through the AndroidAnnotations notifier, inflating
 * fragment_book_page_content as the page layout. onCreate registers this fragment on its own
 * notifier and onViewCreated fires it. onViewChanged then looks up the six page views and calls
 * afterViews, so the base class setup always runs with its fields assigned. onDestroyView clears
 * those fields along with the root view, and builder() creates instances with an argument bundle.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.ui.widgets.SelectionTool;

import nl.v.RelativeLayout;
import nl.v.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReaderPageFragment_
    extends ReaderPageFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public ReaderPageFragment_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers on whichever notifier is installed, so this instance's notifier is
        // swapped in around it and around super.onCreate, and the previous one is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no view exists yet, instead of throwing.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class returns null here, so the page layout is inflated without attaching it;
        // the fragment manager attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_book_page_content, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the root and every bound view so the old view tree is not kept; afterViews binds
        // again on the next view.
        contentView_ = null;
        mNoteContainer = null;
        mBookTitle = null;
        mPageNumber = null;
        mContent = null;
        vLoadingProgressBar = null;
        mSelectionTool = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged against this fragment's root view; it only works after onCreateView
        // has set contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ReaderPageFragment_.FragmentBuilder_ builder() {
        return new ReaderPageFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // afterViews uses mContent, mSelectionTool and mBookTitle directly, so the page layout has
        // to contain those ids.
        mNoteContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.note_container));
        mBookTitle = ((TextView) hasViews.internalFindViewById(R.id.book_title));
        mPageNumber = ((TextView) hasViews.internalFindViewById(R.id.page_num));
        mContent = ((TextView) hasViews.internalFindViewById(R.id.book_content));
        vLoadingProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.loading_progress));
        mSelectionTool = ((SelectionTool) hasViews.internalFindViewById(R.id.selection_tool));
        // Called last, so the base class setup sees all six fields assigned.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ReaderPageFragment_.FragmentBuilder_, ReaderPageFragment>
    {


        @Override
        public ReaderPageFragment build() {
            // Returns this subclass so the binding lifecycle runs, carrying the builder's argument
            // bundle.
            ReaderPageFragment_ fragment_ = new ReaderPageFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
