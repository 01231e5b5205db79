/*
 * Binds BookDetailsFragment to the fragment_book_details layout through the AndroidAnnotations
 * view-notifier API. onCreate registers this fragment on its own notifier and reads the bookId
 * argument before the parent's onCreate loads the book. onCreateView inflates the layout, then
 * onViewCreated fires onViewChanged. That binds the views, attaches the click handlers and finally
 * calls afterInitialize. onDestroyView drops every view reference, and FragmentBuilder_ creates
 * instances that carry the bookId argument.
 */
package com.evvavik.alqalam.ui.modules.activities.bookSummary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.github.clans.fab.FloatingActionButton;
import com.evvavik.alqalam.R;

import nl.v.Button;
import nl.v.ImageView;
import nl.v.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookDetailsFragment_
    extends BookDetailsFragment
    implements HasViews, OnViewChangedListener
{

    public final static String BOOK_ID_ARG = "bookId";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this fragment's own, so init_ registers the listener
        // there. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ must run before super.onCreate, because the parent's onCreate calls
        // BooksPersistor.getBook(bookId) and needs the argument already injected.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view exists or after onDestroyView. The listener set-up below
        // checks for null before attaching.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fragment's default onCreateView returns null unless a layout was given to its
        // constructor, so the layout is inflated here. attachToRoot is false because the
        // FragmentManager adds the view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_book_details, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these keeps the fragment from holding destroyed views between onDestroyView and
        // a later onCreateView.
        contentView_ = null;
        mImage = null;
        mTitle = null;
        mAuthor = null;
        mWEbView = null;
        mBookBrief = null;
        mFAvorite = null;
        mDownloadContent = null;
        mIndex = null;
        fab = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState) ;
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BookDetailsFragment_.FragmentBuilder_ builder() {
        return new BookDetailsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the view with that id in the layout has the matching type.
        mImage = ((ImageView) hasViews.internalFindViewById(R.id.image));
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.book_name));
        mAuthor = ((TextView) hasViews.internalFindViewById(R.id.author));
        mWEbView = ((WebView) hasViews.internalFindViewById(R.id.webview));
        mBookBrief = ((TextView) hasViews.internalFindViewById(R.id.tv_book_brief));
        mFAvorite = ((TextView) hasViews.internalFindViewById(R.id.favorite));
        mDownloadContent = ((Button) hasViews.internalFindViewById(R.id.start_download));
        mIndex = ((Button) hasViews.internalFindViewById(R.id.index));
        fab = ((FloatingActionButton) hasViews.internalFindViewById(R.id.fab_face_item));
        View view_share = hasViews.internalFindViewById(R.id.share);
        View view_fab_twitter_item = hasViews.internalFindViewById(R.id.fab_twitter_item);
        // A listener is attached only when that view exists in the layout.
        if (view_share!= null) {
            view_share.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookDetailsFragment_.this.shareClick();
                }

            });
        }
        if (fab!= null) {
            fab.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookDetailsFragment_.this.fabClick();
                }

            });
        }
        if (view_fab_twitter_item!= null) {
            view_fab_twitter_item.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookDetailsFragment_.this.fabtweetClick();
                }

            });
        }
        if (mDownloadContent!= null) {
            mDownloadContent.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookDetailsFragment_.this.startDownloadClick();
                }

            });
        }
        if (mFAvorite!= null) {
            mFAvorite.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookDetailsFragment_.this.favoriteClick();
                }

            });
        }
        // Called last so afterInitialize sees every field bound. afterInitialize itself uses the
        // views without null checks.
        afterInitialize();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // A missing key leaves bookId at its default of 0.
            if (args_.containsKey(BOOK_ID_ARG)) {
                bookId = args_.getInt(BOOK_ID_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<BookDetailsFragment_.FragmentBuilder_, BookDetailsFragment>
    {


        @Override
        public BookDetailsFragment build() {
            BookDetailsFragment_ fragment_ = new BookDetailsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Uses the same key as BOOK_ID_ARG, so injectFragmentArguments_ reads it back.
         */
        public BookDetailsFragment_.FragmentBuilder_ bookId(int bookId) {
            args.putInt("bookId", bookId);
            return this;
        }

    }

}
