/*
 * Binds NewsActivity to screen_news. While super.onCreate runs, the activity's own
 * OnViewChangedNotifier is current so the activity can register itself on it. Afterwards the
 * caller's notifier comes back and setContentView triggers onViewChanged. That callback finds the
 * list, search widget, title and loading bar, connects the back button to backClick, and finishes
 * with onAfterView. IntentBuilder_ starts the screen from a fragment, an activity or a bare
 * context.
 */
package com.evvavik.alqalam.ui.modules.activities.news;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.ui.widgets.SearchWidget;
import com.newline.recycleview.ReadyListView;

import nl.v.TextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the list, search box, title, loading bar and back button of NewsActivity. Start it
 * through intent(...).
 */
public final class NewsActivity_
    extends NewsActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Whatever notifier was current before is kept here and restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.screen_news);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the caller's expected view type.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registration is the only setup; no extras are injected for this screen.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change fires the notifier, so all fields are looked up again from the new
        // layout.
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

    public static NewsActivity_.IntentBuilder_ intent(Context context) {
        return new NewsActivity_.IntentBuilder_(context);
    }

    public static NewsActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new NewsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is null when the layout has no view with its id.
        list = ((ReadyListView) hasViews.internalFindViewById(R.id.list));
        mSearch = ((SearchWidget) hasViews.internalFindViewById(R.id.search));
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.title));
        mLoading = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        View view_back = hasViews.internalFindViewById(R.id.back);
        // The click listener is attached only if the layout has a back view.
        if (view_back != null) {
            view_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    NewsActivity_.this.backClick();
                }

            });
        }
        // onAfterView follows the lookups and can use the bound fields.
        onAfterView();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<NewsActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, NewsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached, because its activity serves as the context.
            super(fragment.getActivity(), NewsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                // Going through the fragment returns the result to it and not to the host
                // activity.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    // The activity receives the result, along with any transition options set on
                    // the builder.
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A non-Activity context cannot receive a result, so the request code is not
                    // used.
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
