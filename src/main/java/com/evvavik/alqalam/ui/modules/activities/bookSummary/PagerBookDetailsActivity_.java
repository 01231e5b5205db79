/*
 * Ties PagerBookDetailsActivity to screen_pager_book_details using the AndroidAnnotations notifier
 * pattern. During onCreate the activity's own notifier is current, so the activity registers
 * itself there and reads the book id. After super.onCreate the old notifier is restored and the
 * layout is set. Setting the content triggers onViewChanged, which finds the pager and toolbar and
 * then hands over to onAfterView. IntentBuilder_ adds the book id and starts the screen from an
 * activity, a fragment or any other context.
 */
package com.evvavik.alqalam.ui.modules.activities.bookSummary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evvavik.alqalam.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the pager and toolbar of PagerBookDetailsActivity and injects the "bookId" extra. The
 * "ids" list is passed with extra("ids", ...) and read by the activity itself.
 */
public final class PagerBookDetailsActivity_
    extends PagerBookDetailsActivity
    implements HasViews, OnViewChangedListener
{

    public final static String BOOK_ID_EXTRA = "bookId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swapped-in notifier only receives this activity's registration. The caller's
        // notifier is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // bookId is injected before super.onCreate, where preInitialize runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.screen_pager_book_details);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The result is cast to whatever type the assignment expects; a mismatch fails with
        // ClassCastException.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // notifyViewChanged passes this activity as the HasViews, so onViewChanged searches this
        // window.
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

    public static PagerBookDetailsActivity_.IntentBuilder_ intent(Context context) {
        return new PagerBookDetailsActivity_.IntentBuilder_(context);
    }

    public static PagerBookDetailsActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new PagerBookDetailsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mPager = ((ViewPager) hasViews.internalFindViewById(R.id.pager));
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        // onAfterView comes last, so it can use mPager and mToolbar. It runs again on every
        // setContentView call.
        onAfterView();
    }

    private void injectExtras_() {
        // getExtras is null when the intent carries none, and then bookId keeps its field value.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(BOOK_ID_EXTRA)) {
                bookId = extras_.getInt(BOOK_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // An intent swapped in later also updates bookId, but the views are not bound again.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PagerBookDetailsActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PagerBookDetailsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's activity as context, which is null if the fragment is detached.
            super(fragment.getActivity(), PagerBookDetailsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                // Routing through the fragment delivers the result to the fragment rather than to
                // its activity.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    // ActivityCompat passes along the option bundle set on the builder, and the
                    // result returns to this activity.
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // With no Activity to receive a result, this is a plain start.
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public PagerBookDetailsActivity_.IntentBuilder_ bookId(int bookId) {
            // Written under BOOK_ID_EXTRA as an int, matching the getInt in injectExtras_.
            return super.extra(BOOK_ID_EXTRA, bookId);
        }

    }

}
