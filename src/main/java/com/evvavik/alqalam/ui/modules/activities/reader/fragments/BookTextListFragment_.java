/*
 * Adds lifecycle wiring to BookTextListFragment through the AndroidAnnotations API. onCreate
 * copies the Bundle arguments into mTYpe, isHeaderShown and mBookID. onCreateView inflates
 * view_list_view when the parent supplies no view. onViewCreated then notifies onViewChanged,
 * which binds mList and mHeader and calls initList, so the fields initList reads are filled first.
 * builder() returns a FragmentBuilder_ that writes the same argument keys.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.alqalam.R;
import com.newline.recycleview.ReadyListView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookTextListFragment_
    extends BookTextListFragment
    implements HasViews, OnViewChangedListener
{

    public final static String IS_HEADER_SHOWN_ARG = "isHeaderShown";
    public final static String M_BOOK_ID_ARG = "mBookID";
    public final static String M_T_YPE_ARG = "mTYpe";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the registration in init_ attach to
        // onViewChangedNotifier_; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view exists and after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fragment's default returns null unless a layout id was passed to its constructor; in
        // that case view_list_view is inflated instead.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.view_list_view, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Drops the view references once the view is gone; a new view rebinds them through
        // onViewChanged.
        super.onDestroyView();
        contentView_ = null;
        mList = null;
        mHeader = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BookTextListFragment_.FragmentBuilder_ builder() {
        return new BookTextListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The inflated layout must contain the ids list and toolbar; the toolbar becomes mHeader,
        // which initList may hide.
        mList = ((ReadyListView) hasViews.internalFindViewById(R.id.list));
        mHeader = hasViews.internalFindViewById(R.id.toolbar);
        initList();

    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Keys match the FragmentBuilder_ setters; an absent key leaves the field's default,
            // e.g. isHeaderShown stays false.
            if (args_.containsKey("mTYpe")) {
                mTYpe = ((BookTextListFragment.FragmentType) args_.getSerializable("mTYpe"));
            }
            if (args_.containsKey("isHeaderShown")) {
                isHeaderShown = args_.getBoolean("isHeaderShown");
            }
            if (args_.containsKey("mBookID")) {
                mBookID = ((Integer) args_.getSerializable("mBookID"));
            }
        }
    }

   

   

    /**
     * Chains setters into the inherited args bundle; build() always creates a
     * BookTextListFragment_.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<BookTextListFragment_.FragmentBuilder_, BookTextListFragment>
    {


        @Override
        public BookTextListFragment build() {
            BookTextListFragment_ fragment_ = new BookTextListFragment_();
            // The builder's argument bundle becomes the fragment's arguments, which onCreate reads
            // back.
            fragment_.setArguments(args);
            return fragment_;
        }


        public BookTextListFragment_.FragmentBuilder_ mTYpe(BookTextListFragment.FragmentType mTYpe) {
            args.putSerializable("mTYpe", mTYpe);
            return this;
        }


        public BookTextListFragment_.FragmentBuilder_ isHeaderShown(boolean isHeaderShown) {
            args.putBoolean("isHeaderShown", isHeaderShown);
            return this;
        }


        public BookTextListFragment_.FragmentBuilder_ mBookID(Integer mBookID) {
            args.putSerializable("mBookID", mBookID);
            return this;
        }

    }

}
