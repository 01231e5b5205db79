/*
 * Binds BookIndexFragment to its arguments and its layout. onCreate reads mBookId and mShowHeader
 * from the arguments before the base class loads data. onCreateView inflates screen_book_index.
 * onViewCreated then notifies onViewChanged, which looks up the views, wires the back button and
 * calls afterInitialize. FragmentBuilder_ creates instances with their arguments already set.
 */
package com.evvavik.alqalam.ui.modules.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.alqalam.R;
import com.newline.recycleview.ReadyListView;

import nl.v.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookIndexFragment_
    extends BookIndexFragment
    implements HasViews, OnViewChangedListener
{

    public static final String M_BOOK_ID_ARG = "mBookId";
    public static final String M_SHOW_HEADER_ARG = "mShowHeader";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so that the registration in init_ goes to it. The
        // previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must come before super.onCreate, because the base onCreate reads mBookId in getData.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view exists or after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return ((T)(contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class returns no view, so the layout is inflated here without attaching it to
        // the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.screen_book_index, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops references to the destroyed view tree. The next onViewChanged binds them again.
        contentView_ = null;
        mBack = null;
        mTitle = null;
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

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup gives null if the layout lacks that id. Only mBack is checked before use.
        mBack = ((TextView) hasViews.internalFindViewById(R.id.back));
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.book_title));
        mList = ((ReadyListView) hasViews.internalFindViewById(R.id.list));
        mHeader = hasViews.internalFindViewById(R.id.header);
        if (mBack != null) {
            mBack.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookIndexFragment_.this.backClick();
                }

            }
            );
        }
        // Runs each time a view is created, so the list is rebuilt for every new view.
        afterInitialize();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            // A missing key keeps the field default: no book id, and the header shown.
            if (args.containsKey("mBookId")) {
                mBookId = ((Integer) args.getSerializable("mBookId"));
            }
            if (args.containsKey("mShowHeader")) {
                mShowHeader = args.getBoolean("mShowHeader");
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, BookIndexFragment>
    {


        @Override
        public BookIndexFragment build() {
            // Returns the subclass so that argument injection and view binding take effect.
            BookIndexFragment_ fragment_ = new BookIndexFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stored as a Serializable Integer, which injectFragmentArguments_ reads back by the same
         * key.
         */
        public FragmentBuilder_ mBookId(Integer mBookId) {
            args.putSerializable("mBookId", mBookId);
            return this;
        }

        public FragmentBuilder_ mShowHeader(boolean mShowHeader) {
            args.putBoolean("mShowHeader", mShowHeader);
            return this;
        }

    }

}
