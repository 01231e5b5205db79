/*
 * Subclass of SearchMenuFragment that finds its views and attaches their click handlers once the
 * fragment's view exists. onCreate puts this fragment's own notifier in place while init_
 * registers the fragment as a listener, then puts the previous notifier back. onCreateView keeps
 * the root view, inflating screen_menu_search if the superclass supplies none. onViewCreated then
 * fires the notifier, which calls onViewChanged to fill the view fields, attach the click handlers
 * and run afterViews. onDestroyView drops every view reference, and builder() creates instances of
 * this subclass with the collected arguments.
 */
package com.evvavik.alqalam.ui.modules.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;

import com.evvavik.alqalam.R;

import nl.v.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchMenuFragment_
    extends SearchMenuFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static replaceNotifier swaps in this fragment's notifier, so the registration done
        // in init_ lands on onViewChangedNotifier_. Restoring the previous notifier afterwards
        // keeps later registrations elsewhere from reaching this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups return null before onCreateView has stored the root and after onDestroyView
        // clears it. The cast is unchecked, so a wrong type shows up as a ClassCastException at
        // the caller.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated with attachToRoot false because the fragment manager adds the returned view
            // to the container itself.
            contentView_ = inflater.inflate(R.layout.screen_menu_search, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root and the field views lets the old hierarchy be freed while the fragment
        // instance itself stays alive.
        contentView_ = null;
        mSearchView = null;
        mAnyWord = null;
        mAllWord = null;
        mExact = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying after super.onViewCreated means onViewChanged, and so afterViews, runs once
        // the superclass has finished its own view setup.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mSearchView = ((SearchView) hasViews.internalFindViewById(R.id.search));
        mAnyWord = ((TextView) hasViews.internalFindViewById(R.id.any_word));
        mAllWord = ((TextView) hasViews.internalFindViewById(R.id.all_word));
        mExact = ((TextView) hasViews.internalFindViewById(R.id.same));
        View view_do_search = hasViews.internalFindViewById(R.id.do_search);
        // Each handler is attached only when its id exists in the inflated layout; a missing view
        // leaves its field null without an error.
        if (mAnyWord!= null) {
            mAnyWord.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        clickAny();
                    }

                });
        }
        if (mAllWord!= null) {
            mAllWord.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        clickall();
                    }

                });
        }
        if (mExact!= null) {
            mExact.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        excact();
                    }

                });
        }
        if (view_do_search!= null) {
            view_do_search.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        search();
                    }

                });
        }
        // afterViews runs last, so it can rely on every field and listener above already being
        // set.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder <FragmentBuilder_, SearchMenuFragment>
    {


        @Override
        public SearchMenuFragment build() {
            // The builder instantiates this subclass rather than SearchMenuFragment so the view
            // wiring above takes place; the arguments gathered by the builder become the
            // fragment's arguments.
            SearchMenuFragment_ fragment_ = new SearchMenuFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
