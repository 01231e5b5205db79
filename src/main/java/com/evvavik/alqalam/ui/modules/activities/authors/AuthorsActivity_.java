/*
 * Wires AuthorsActivity to its layout through the AndroidAnnotations view-notification API.
 * onCreate makes this activity's own OnViewChangedNotifier current, registers the activity on it
 * and reads the extras, then restores the previous notifier and sets the content view. Each
 * setContentView overload fires the notifier, which calls onViewChanged to look up the views and
 * hook up the back button. IntentBuilder_ builds the launching Intent, carries the person id as an
 * int extra, and picks how the screen is started.
 */
package com.evvavik.alqalam.ui.modules.activities.authors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.evvavik.alqalam.R;

import nl.v.TextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the web view, title, progress and back button of AuthorsActivity and injects the
 * "personId" extra. Start it through intent(...).personId(...).
 */
public final class AuthorsActivity_
    extends AuthorsActivity
    implements HasViews, OnViewChangedListener
{

    public final static String PERSON_ID_EXTRA = "personId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so it can be put back after
        // super.onCreate. Registrations made in between go to onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // personId is read before super.onCreate, and the views are bound by setContentView, so
        // both are set before onResume uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.screen_authors);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the type the caller expects must match the view behind the id, or a
        // ClassCastException comes at the assignment.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is current. That is onViewChangedNotifier_ only because
        // onCreate swapped it in first.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires after the layout is attached, so the lookups in onViewChanged find the new views.
        // A later setContentView binds every field again.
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

    public static AuthorsActivity_.IntentBuilder_ intent(Context context) {
        return new AuthorsActivity_.IntentBuilder_(context);
    }

    public static AuthorsActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new AuthorsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields for ids missing from the layout end up null. Only the back view is checked before
        // use.
        mWEbView = ((WebView) hasViews.internalFindViewById(R.id.webview));
        mTitleView = ((TextView) hasViews.internalFindViewById(R.id.title));
        mProgress = hasViews.internalFindViewById(R.id.progress);
        View view_back = hasViews.internalFindViewById(R.id.back);
        if (view_back != null) {
            view_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AuthorsActivity_.this.backClick();
                }

            });
        }
    }

    private void injectExtras_() {
        // With no extras bundle, or a bundle without the key, personId keeps the value it already
        // holds.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(PERSON_ID_EXTRA)) {
                personId = extras_.getInt(PERSON_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Reads the extra again whenever the activity's intent is replaced, so personId follows
        // the newest intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AuthorsActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AuthorsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as context. It is null when the fragment is not
            // attached.
            super(fragment.getActivity(), AuthorsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The fragment starts the activity itself, so the result comes back to that fragment's
            // onActivityResult.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A context that is not an Activity cannot receive a result, so requestCode
                    // and the option bundle go unused here.
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public AuthorsActivity_.IntentBuilder_ personId(int personId) {
            // Stored as an int under PERSON_ID_EXTRA, the key injectExtras_ reads back.
            return super.extra(PERSON_ID_EXTRA, personId);
        }

    }

}
