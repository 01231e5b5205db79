/*
 * Concrete BookListActivity that fills the inherited fields from intent extras and binds views
 * through the AndroidAnnotations helper API. onCreate registers this instance with its own
 * OnViewChangedNotifier and injects extras before the base onCreate runs. The later setContentView
 * call fires onViewChanged, which finds the title, delete button and segmented control, wires the
 * back and delete taps, and then calls onAfterView. IntentBuilder_ writes extras under the same
 * keys that injectExtras_ reads, so callers start this screen through intent(...) and the chained
 * setters.
 */
package com.evvavik.alqalam.ui.modules.activities.booksList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.ui.widgets.tabs.SegmentedControlView;

import nl.v.TextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookListActivity_
    extends BookListActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Each key is shared by its builder setter and injectExtras_; changing a key on only one side
     * leaves the matching field at its default.
     */
    public final static String M_IS_DELETE_TOOL_BAR_EXTRA = "mIsDeleteToolBar";
    public final static String M_SHOW_AUTHORS_ICON_EXTRA = "mShowAuthorsIcon";
    public final static String M_TITLE_EXTRA = "mTitle";
    public final static String M_CAT_ID_EXTRA = "mCatID";
    public final static String PERSON_ID_EXTRA = "personId";
    public final static String M_SEARCH_STMNT_EXTRA = "mSearchStmnt";
    public final static String M_SEARCH_TYPE_EXTRA = "mSearchType";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in so that registerOnViewChangedListener inside init_ attaches
        // to this instance, then the previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate, so the base lifecycle already sees the filled
        // fields.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This runs through the override below, which notifies the view-change listener and so
        // triggers onViewChanged.
        setContentView(R.layout.scree_book_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; the caller's expected type decides T, and a wrong type fails only
        // when the result is used.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies, so views are looked up again whenever the content
        // is replaced.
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

    public static BookListActivity_.IntentBuilder_ intent(Context context) {
        return new BookListActivity_.IntentBuilder_(context);
    }

    public static BookListActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new BookListActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups return null when the layout lacks the id; the back and delete handlers below are
        // attached only when their views exist.
        mBarTitle = ((TextView) hasViews.internalFindViewById(R.id.title));
        mDelete = ((nl.v.TextView) hasViews.internalFindViewById(R.id.delete));
        mSegmentedControlView = ((SegmentedControlView) hasViews.internalFindViewById(R.id.segmented_control));
        {
            View view = hasViews.internalFindViewById(R.id.back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        BookListActivity_.this.backClick();
                    }

                }
                );
            }
        }
        {
            if (mDelete!= null) {
                mDelete.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        BookListActivity_.this.deleteClick();
                    }

                }
                );
            }
        }
        // Called last, so anything it triggers sees all view fields already bound.
        onAfterView();
    }

    private void injectExtras_() {
        // A key is read only when present, so a missing extra leaves its field at the Java
        // default; for example, an intent with only mTitle leaves mCatID at 0 and mSearchStmnt
        // null.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(M_IS_DELETE_TOOL_BAR_EXTRA)) {
                mIsDeleteToolBar = extras_.getBoolean(M_IS_DELETE_TOOL_BAR_EXTRA);
            }
            if (extras_.containsKey(M_SHOW_AUTHORS_ICON_EXTRA)) {
                mShowAuthorsIcon = extras_.getBoolean(M_SHOW_AUTHORS_ICON_EXTRA);
            }
            if (extras_.containsKey(M_TITLE_EXTRA)) {
                mTitle = extras_.getString(M_TITLE_EXTRA);
            }
            if (extras_.containsKey(M_CAT_ID_EXTRA)) {
                mCatID = extras_.getInt(M_CAT_ID_EXTRA);
            }
            if (extras_.containsKey(PERSON_ID_EXTRA)) {
                personId = extras_.getInt(PERSON_ID_EXTRA);
            }
            if (extras_.containsKey(M_SEARCH_STMNT_EXTRA)) {
                mSearchStmnt = extras_.getString(M_SEARCH_STMNT_EXTRA);
            }
            if (extras_.containsKey(M_SEARCH_TYPE_EXTRA)) {
                mSearchType = extras_.getString(M_SEARCH_TYPE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent re-reads the extras: keys present overwrite their fields, while absent keys
        // keep the values from the earlier intent.
        injectExtras_();
    }

    @SuppressWarnings("unused")
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * Set only by the fragment constructor, and it decides which path startForResult takes.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, BookListActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity is used as the context, so the fragment must be attached
            // when the builder is created.
            super(fragment.getActivity(), BookListActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Precedence is fragment, then Activity context, then plain context; on the last path
            // the request code is dropped and a plain startActivity is used.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    // lastOptions is passed only on this Activity path.
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores its value under the matching key and returns the builder for
         * chaining.
         */
        public BookListActivity_.IntentBuilder_ mIsDeleteToolBar(boolean mIsDeleteToolBar) {
            return super.extra(M_IS_DELETE_TOOL_BAR_EXTRA, mIsDeleteToolBar);
        }

        public BookListActivity_.IntentBuilder_ mShowAuthorsIcon(boolean mShowAuthorsIcon) {
            return super.extra(M_SHOW_AUTHORS_ICON_EXTRA, mShowAuthorsIcon);
        }

        public BookListActivity_.IntentBuilder_ mTitle(String mTitle) {
            return super.extra(M_TITLE_EXTRA, mTitle);
        }

        public BookListActivity_.IntentBuilder_ mCatID(int mCatID) {
            return super.extra(M_CAT_ID_EXTRA, mCatID);
        }

        public BookListActivity_.IntentBuilder_ personId(int personId) {
            return super.extra(PERSON_ID_EXTRA, personId);
        }

        public BookListActivity_.IntentBuilder_ mSearchStmnt(String mSearchStmnt) {
            return super.extra(M_SEARCH_STMNT_EXTRA, mSearchStmnt);
        }

        public BookListActivity_.IntentBuilder_ mSearchType(String mSearchType) {
            return super.extra(M_SEARCH_TYPE_EXTRA, mSearchType);
        }

    }

}
