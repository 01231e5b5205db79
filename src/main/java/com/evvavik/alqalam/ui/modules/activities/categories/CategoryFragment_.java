/*
 * Ties CategoryFragment to its list view and its arguments. onCreate registers the fragment on its
 * own OnViewChangedNotifier and copies parentId and bySearch out of the argument bundle.
 * onCreateView keeps the root view, and onViewCreated fires the notifier so onViewChanged binds
 * mList and calls afterView. onDestroyView drops the view references. FragmentBuilder_ fills the
 * argument bundle, which outlives the instance and is read again when the fragment is recreated.
 */
package com.evvavik.alqalam.ui.modules.activities.categories;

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

/**
 * Binds the list of CategoryFragment and injects its parentId and bySearch arguments. Create it
 * through builder().
 */
public final class CategoryFragment_
    extends CategoryFragment
    implements HasViews, OnViewChangedListener
{

    public final static String PARENT_ID_ARG = "parentId";
    public final static String BY_SEARCH_ARG = "bySearch";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The arguments are injected first: CategoryFragment.onCreate queries with them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView there is no root, so every lookup returns
        // null.
        return ((contentView_ == null) ? null : contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A root returned by the base class takes priority; the default layout is inflated only
        // when the base class returns null. attachToRoot is false because the fragment manager
        // adds the view to container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.screen_category_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing both references releases the old view tree while the fragment object lives on.
        // A new view is bound on the next onViewCreated.
        contentView_ = null;
        mList = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires once the view exists. The listener was registered earlier, in onCreate.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CategoryFragment_.FragmentBuilder_ builder() {
        return new CategoryFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mList = ((ReadyListView) hasViews.internalFindViewById(R.id.list));
        // afterView runs only after mList has been looked up.
        afterView();
    }

    private void injectFragmentArguments_() {
        // Null arguments or a missing key leave the field as it was. bySearch can be null if the
        // builder stored null.
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(PARENT_ID_ARG)) {
                parentId = args_.getInt(PARENT_ID_ARG);
            }
            if (args_.containsKey(BY_SEARCH_ARG)) {
                bySearch = args_.getString(BY_SEARCH_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CategoryFragment_.FragmentBuilder_, CategoryFragment>
    {

        @Override
        public CategoryFragment build() {
            // Returns the CategoryFragment_ subclass, not the base class, so the view and argument
            // wiring above runs.
            CategoryFragment_ fragment_ = new CategoryFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public CategoryFragment_.FragmentBuilder_ parentId(int parentId) {
            // Keys match the ones injectFragmentArguments_ reads. A second call for the same key
            // overwrites the first.
            args.putInt(PARENT_ID_ARG, parentId);
            return this;
        }

        public CategoryFragment_.FragmentBuilder_ bySearch(String bySearch) {
            args.putString(BY_SEARCH_ARG, bySearch);
            return this;
        }

    }

}
