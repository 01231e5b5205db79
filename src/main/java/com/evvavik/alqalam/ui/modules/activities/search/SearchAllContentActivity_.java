/*
 * Wires SearchAllContentActivity to its screen. onCreate installs the layout, and every
 * setContentView variant then fires the notifier. The notifier calls onViewChanged, which looks up
 * the views, assigns the bound fields, attaches the two click handlers and finally runs
 * onAfterView. The notifier belongs to this instance and is made the current one only around init_
 * and super.onCreate. IntentBuilder_ starts the activity from a Context or a support Fragment.
 */
package com.evvavik.alqalam.ui.modules.activities.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.ui.widgets.SimpleListView;

import nl.v.TextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Sets the layout of SearchAllContentActivity and binds by hand what its ButterKnife annotations
 * name: the @BindView fields and the @OnClick methods (no annotation processor runs). Start it
 * through intent(...).
 */
public final class SearchAllContentActivity_
    extends SearchAllContentActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier the current one and returns the one it
        // displaced. The registration in init_, and any made during super.onCreate, therefore join
        // this notifier, and restoring the old one afterwards leaves other activities' binding
        // untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate returns. The bound fields are therefore
        // still null during the superclass's onCreate, and onAfterView runs later, from the
        // notification this call fires.
        setContentView(R.layout.screen_search_all_content);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a view of another type fails with ClassCastException only
        // where the caller assigns it.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies, so installing a new layout rebinds the fields and
        // click handlers to its views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SearchAllContentActivity_.IntentBuilder_ intent(Context context) {
        return new SearchAllContentActivity_.IntentBuilder_(context);
    }

    public static SearchAllContentActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new SearchAllContentActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // @BindView fields
        list = ((SimpleListView) hasViews.internalFindViewById(R.id.list_simple_list_view));
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.toolbar_title));
        etSearchWord = ((EditText) hasViews.internalFindViewById(R.id.et_search));
        // @OnClick methods
        View view_toolbar_iv_menu = hasViews.internalFindViewById(R.id.toolbar_iv_menu);
        View view_clickSearch = hasViews.internalFindViewById(R.id.clickSearch);
        // A layout without these ids simply gets no handler. The fields above become null the same
        // way, while a view of the wrong class makes their casts throw.
        if (view_toolbar_iv_menu != null) {
            view_toolbar_iv_menu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SearchAllContentActivity_.this.backClick();
                }

            });
        }
        if (view_clickSearch != null) {
            view_clickSearch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SearchAllContentActivity_.this.Search();
                }

            });
        }
        // This runs last, so onAfterView can rely on every field and click handler being in place.
        onAfterView();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SearchAllContentActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SearchAllContentActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SearchAllContentActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With a fragment, the result goes back to that fragment. Otherwise an Activity
            // context starts for a result with lastOptions, and any other Context starts the
            // activity plainly, dropping the request code.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
