/*
 * Wires the two-page reader to its layout, views and launch intent. onCreate installs this
 * activity's own view-change notifier while the base onCreate runs and reads the book id, content
 * id and search word from the intent extras, then sets the two-page layout. Each setContentView
 * overload notifies onViewChanged, which looks up the view fields, attaches click handlers to the
 * views that exist, and finally calls onAfterView. IntentBuilder_ writes extras under the same
 * keys that injectExtras_ reads, so a reader started through intent(...) receives its book id,
 * content id and search word.
 */
package com.evvavik.alqalam.ui.modules.activities.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.ui.widgets.ReversedSeekBar;
import com.evvavik.alqalam.ui.widgets.SelectionTool;

import nl.v.ImageView;
import nl.v.LinearLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReaderTwoPagesActivity_ extends ReaderTwoPagesActivity implements HasViews, OnViewChangedListener {

    /**
     * Keys shared by IntentBuilder_ and injectExtras_; changing one side alone breaks the
     * hand-off.
     */
    public static final String M_BOOK_ID_EXTRA = "mBookId";
    public static final String M_CONTENT_ID_EXTRA = "mContentID";
    public static final String SEARCH_WORD_EXTRA = "searchWord";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this instance's own, so the listener registered in
        // init_ attaches here; the previous notifier is restored after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored; the overridden setContentView still notifies this
        // instance's notifier, so the view fields are bound only from here on.
        setContentView(R.layout.text_book_two_pages);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Without extras the fields keep their defaults; a missing key leaves only that field
        // unchanged, and a present key holding a non-Integer value throws ClassCastException.
        if (extras_!= null) {
            if (extras_.containsKey(M_BOOK_ID_EXTRA)) {
                mBookId = ((Integer) extras_.getSerializable(M_BOOK_ID_EXTRA));
            }
            if (extras_.containsKey(M_CONTENT_ID_EXTRA)) {
                mContentID = ((Integer) extras_.getSerializable(M_CONTENT_ID_EXTRA));
            }
            if (extras_.containsKey(SEARCH_WORD_EXTRA)) {
                searchWord = extras_.getString(SEARCH_WORD_EXTRA);
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent re-reads the extras, overwriting book id, content id and search word when
        // present.
        injectExtras_();
    }

    public static ReaderTwoPagesActivity_.IntentBuilder_ intent(Context context) {
        return new ReaderTwoPagesActivity_.IntentBuilder_(context);
    }

    public static ReaderTwoPagesActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ReaderTwoPagesActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of the wrong type fails with ClassCastException at the assignment
        // in onViewChanged, not here.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the id is absent from the layout; fields may then stay null,
        // and listeners below are attached only to views that were found.
        vSelectionTool = ((SelectionTool) hasViews.internalFindViewById(R.id.selection_tool));
        vPageSlider = ((ReversedSeekBar) hasViews.internalFindViewById(R.id.page_slider));
        vRootView = ((android.view.View) hasViews.internalFindViewById(R.id.root));
        vMark = ((ImageView) hasViews.internalFindViewById(R.id.book_mark));
        vPageIndicatorMark = ((ImageView) hasViews.internalFindViewById(R.id.page_indicator_mark));
        vPageIndicator = ((LinearLayout) hasViews.internalFindViewById(R.id.page_indicator));
        vPageIndicatorContent = ((TextView) hasViews.internalFindViewById(R.id.page_indicator_content));
        vPageIndicatorNum = ((nl.v.TextView) hasViews.internalFindViewById(R.id.page_indicator_number));
        playerControlsView = hasViews.internalFindViewById(R.id.layout_playerControls);
        drawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        View leftShadow = hasViews.internalFindViewById(R.id.leftShadow);
        View note_container = hasViews.internalFindViewById(R.id.note_container);
        View btn_play_pause = hasViews.internalFindViewById(R.id.btn_play_pause);
        View btn_next = hasViews.internalFindViewById(R.id.btn_next);
        View btn_previous = hasViews.internalFindViewById(R.id.btn_previous);

        if (leftShadow != null) {
            leftShadow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReaderTwoPagesActivity_.this.leftClick();
                }
            });
        }

        // Taps on the note container advance through rightClick, mirroring leftShadow's leftClick.
        if (note_container != null) {
            note_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReaderTwoPagesActivity_.this.rightClick();
                }
            });
        }

        if (vMark != null) {
            vMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReaderTwoPagesActivity_.this.markClick();
                }
            });
        }

        if (btn_play_pause != null) {
            btn_play_pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReaderTwoPagesActivity_.this.pauseClicked();
                }
            });
        }

        if (btn_next != null) {
            btn_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReaderTwoPagesActivity_.this.nextClickedByUser();
                }
            });
        }

        if (btn_previous != null) {
            btn_previous.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReaderTwoPagesActivity_.this.previousClicked();
                }
            });
        }
        // Runs last, after every view field is bound and every listener attached.
        onAfterView();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<ReaderTwoPagesActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ReaderTwoPagesActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the context, and the fragment is kept so
            // startForResult can route the result back to it.
            super(fragment.getActivity(), ReaderTwoPagesActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment gets the result; else an Activity context starts for result with any
            // options; any other context starts the activity plainly and no result returns.
            if (fragmentSupport_!= null) {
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

        public ReaderTwoPagesActivity_.IntentBuilder_ mBookId(Integer mBookId) {
            // Each setter stores its value under the key that injectExtras_ reads back.
            return super.extra(M_BOOK_ID_EXTRA, mBookId);
        }

        public ReaderTwoPagesActivity_.IntentBuilder_ mContentID(Integer mContentID) {
            return super.extra(M_CONTENT_ID_EXTRA, mContentID);
        }

        public ReaderTwoPagesActivity_.IntentBuilder_ searchWord(String searchWord) {
            return super.extra(SEARCH_WORD_EXTRA, searchWord);
        }

    }

}
