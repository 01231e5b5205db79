/*
 * Extends ReaderMenuFragment with view binding for the reader's side menu, using the
 * AndroidAnnotations notifier. onCreate registers this fragment as a listener on its own
 * OnViewChangedNotifier. onCreateView inflates screen_text_book_right_menu unless the superclass
 * returns a view. onViewCreated then fires the notifier, which calls onViewChanged to look up the
 * menu widgets, wire five of them to click handlers and finally run afterView. onDestroyView drops
 * every bound reference, so each new view goes through lookup and wiring again; instances come
 * from builder(), which attaches an argument bundle.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;

import com.evvavik.alqalam.R;
import com.newline.recycleview.ReadyListView;

import nl.v.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReaderMenuFragment_
    extends ReaderMenuFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance; it holds only the listeners registered while onCreate has
     * it installed as the current notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view returned from onCreateView; every lookup goes through it, and it is null before
     * creation and after onDestroyView.
     */
    private View contentView_;

    public ReaderMenuFragment_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registration in init_ targets whichever notifier is currently installed, so
        // this instance's notifier is swapped in first and the previous one restored afterwards;
        // super.onCreate also runs inside the swap, so anything it registers lands here too.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null instead of throwing when there is no view yet, which is why onViewChanged
        // checks each widget for null before wiring it.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A plain Fragment with no layout id returns null here, so the menu layout is inflated;
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.screen_text_book_right_menu, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Bound fields are cleared after super so the destroyed view tree is not kept alive; the
        // next onCreateView and onViewCreated bind fresh widgets.
        super.onDestroyView();
        contentView_ = null;
        mSummary = null;
        mIndex = null;
        mNotes = null;
        mPause = null;
        mFavorite = null;
        mSearch = null;
        mBtnGruop = null;
        mList = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged with this fragment as the view source; it must come after
        // onCreateView because every lookup reads contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ReaderMenuFragment_.FragmentBuilder_ builder() {
        return new ReaderMenuFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is cast to the widget type the layout uses; a lookup for an id that is not in
        // the view returns null and leaves that field null.
        mSummary = ((TextView) hasViews.internalFindViewById(R.id.summary));
        mIndex = ((TextView) hasViews.internalFindViewById(R.id.index));
        mNotes = ((TextView) hasViews.internalFindViewById(R.id.notes));
        mPause = ((TextView) hasViews.internalFindViewById(R.id.pause));
        mFavorite = ((TextView) hasViews.internalFindViewById(R.id.add_favorite));
        mSearch = ((SearchView) hasViews.internalFindViewById(R.id.search));
        mBtnGruop = hasViews.internalFindViewById(R.id.btns_group);
        mList = ((ReadyListView) hasViews.internalFindViewById(R.id.list_view));
        // Each of the five tappable items forwards to the same-named action on the fragment:
        // summary, index, notes, pause and add_favorite; search, the button group and the list are
        // only bound.
        if (mSummary != null) {
            mSummary.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReaderMenuFragment_.this.summary();
                }

            });
        }
        if (mIndex != null) {
            mIndex.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReaderMenuFragment_.this.index();
                }

            });
        }
        if (mNotes != null) {
            mNotes.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReaderMenuFragment_.this.notes();
                }

            });
        }
        if (mPause != null) {
            mPause.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReaderMenuFragment_.this.pause();
                }

            });
        }
        if (mFavorite != null) {
            mFavorite.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReaderMenuFragment_.this.add_favorite();
                }

            });
        }
        // afterView runs last so it sees every field assigned and every listener set.
        afterView();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ReaderMenuFragment_.FragmentBuilder_, ReaderMenuFragment>
    {


        @Override
        public ReaderMenuFragment build() {
            // Builds this subclass, not the base class, so the binding lifecycle above runs, and
            // hands over the bundle collected by the builder.
            ReaderMenuFragment_ fragment_ = new ReaderMenuFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
