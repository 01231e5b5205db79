/*
 * Shelf fragment subclass that reads its launch arguments into the parent's fields and binds five
 * child views before the parent's afterView runs. A caller fills a Bundle through the chained
 * FragmentBuilder_ setters, and build() attaches that Bundle as the arguments. In onCreate, init_
 * registers this object as a view-change listener and copies each present argument into a field,
 * all before the parent's onCreate runs. onCreateView keeps the parent's view or falls back to
 * screen_shelf_book. onViewCreated then fires onViewChanged, which looks up the views and calls
 * afterView, and onDestroyView drops every view reference.
 */
package com.evvavik.alqalam.ui.modules.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.alqalam.R;
import com.newline.recycleview.ReadyListView;

import nl.v.FrameLayout;
import nl.v.ImageView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BooksShelfFragment_
    extends BooksShelfFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys read by injectFragmentArguments_; the builder setters repeat the same strings
     * as literals, so renaming a key means changing both places.
     */
    public final static String M_CAT_ID_ARG = "mCatId";
    public final static String M_COLLECTION_ID_ARG = "mCollectionID";
    public final static String M_IS_DELETE_TOOL_BAR_ARG = "mIsDeleteToolBar";
    public final static String M_IS_MAIN_FRAGMENT_ARG = "mIsMainFragment";
    public final static String M_SEARCH_STMNT_ARG = "mSearchStmnt";
    public final static String M_SEARCH_TYPE_ARG = "mSearchType";
    public final static String M_TYPE_ARG = "mType";
    public final static String PERSON_ID_ARG = "personId";
    /**
     * Root view, held only from onCreateView to onDestroyView; lookups outside that span return
     * null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier so the registration in init_ lands on
        // onViewChangedNotifier_; the previous notifier is put back afterwards so other objects
        // keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before the parent's onCreate, so the parent already sees the argument fields.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public<T extends View> T internalFindViewById(int id) {
        // Null when there is no root view, so any lookup before onCreateView or after
        // onDestroyView also yields null.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the parent wins; the layout is inflated only when the parent returns none.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.screen_shelf_book, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the root and bound views so the fragment instance no longer holds the destroyed
        // view tree.
        contentView_ = null;
        mList = null;
        mBackGround = null;
        mShelfContainer = null;
        shelf_right_shadow_pic = null;
        shelf_left_shadow_pic = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged with this fragment as the HasViews source, now that contentView_
        // exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Casts must match the layout's element types or a ClassCastException follows; an id
        // missing from the layout leaves that field null.
        mList = ((ReadyListView) hasViews.internalFindViewById(R.id.bookList));
        mBackGround = ((FrameLayout) hasViews.internalFindViewById(R.id.bg_cotent));
        mShelfContainer = ((ImageView) hasViews.internalFindViewById(R.id.shelf_container));
        shelf_right_shadow_pic = ((ImageView) hasViews.internalFindViewById(R.id.shelf_right_shadow_pic));
        shelf_left_shadow_pic = ((ImageView) hasViews.internalFindViewById(R.id.shelf_left_shadow_pic));
        // Runs only after all five view fields are assigned.
        afterView();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Each key is checked first, so an absent argument keeps the field's current value
            // instead of becoming 0, false or null from the Bundle getters.
            if (args_.containsKey(M_TYPE_ARG)) {
                mType = args_.getString(M_TYPE_ARG);
            }
            if (args_.containsKey(M_CAT_ID_ARG)) {
                mCatId = args_.getInt(M_CAT_ID_ARG);
            }
            if (args_.containsKey(PERSON_ID_ARG)) {
                personId = args_.getInt(PERSON_ID_ARG);
            }
            if (args_.containsKey(M_SEARCH_STMNT_ARG)) {
                mSearchStmnt = args_.getString(M_SEARCH_STMNT_ARG);
            }
            if (args_.containsKey(M_SEARCH_TYPE_ARG)) {
                mSearchType = args_.getString(M_SEARCH_TYPE_ARG);
            }
            if (args_.containsKey(M_IS_DELETE_TOOL_BAR_ARG)) {
                mIsDeleteToolBar = args_.getBoolean(M_IS_DELETE_TOOL_BAR_ARG);
            }
            if (args_.containsKey(M_IS_MAIN_FRAGMENT_ARG)) {
                mIsMainFragment = args_.getBoolean(M_IS_MAIN_FRAGMENT_ARG);
            }
            if (args_.containsKey(M_COLLECTION_ID_ARG)) {
                mCollectionID = args_.getInt(M_COLLECTION_ID_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, BooksShelfFragment>
    {


        @Override
        public BooksShelfFragment build() {
            // Always creates this subclass so the hooks above run, and returns it as the parent
            // type.
            BooksShelfFragment_ fragment_ = new BooksShelfFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter stores one value and returns the builder for chaining:
         * builder().mCatId(5).mIsMainFragment(true).build() gives a fragment whose mCatId is 5 and
         * mIsMainFragment is true once onCreate has run.
         */
        public FragmentBuilder_ mType(String mType) {
            args.putString("mType", mType);
            return this;
        }

        public FragmentBuilder_ mCatId(int mCatId) {
            args.putInt("mCatId", mCatId);
            return this;
        }

        public FragmentBuilder_ personId(int personId) {
            args.putInt("personId", personId);
            return this;
        }

        public FragmentBuilder_ mSearchStmnt(String mSearchStmnt) {
            args.putString("mSearchStmnt", mSearchStmnt);
            return this;
        }

        public FragmentBuilder_ mSearchType(String mSearchType) {
            args.putString("mSearchType", mSearchType);
            return this;
        }

        public FragmentBuilder_ mIsDeleteToolBar(boolean mIsDeleteToolBar) {
            args.putBoolean("mIsDeleteToolBar", mIsDeleteToolBar);
            return this;
        }

        public FragmentBuilder_ mIsMainFragment(boolean mIsMainFragment) {
            args.putBoolean("mIsMainFragment", mIsMainFragment);
            return this;
        }

        public FragmentBuilder_ mCollectionID(int mCollectionID) {
            args.putInt("mCollectionID", mCollectionID);
            return this;
        }

    }

}
