/*
 * Concrete reader activity that injects the launch intent's extras and binds the layout views and
 * click handlers for ReaderOnePageActivity. onCreate installs this instance's notifier, registers
 * itself and injects extras before super.onCreate, then restores the previous notifier. Every
 * setContentView variant calls notifyViewChanged, which leads to onViewChanged; that binds view
 * fields and listeners and then calls onAfterView. IntentBuilder_ writes the book id, content id
 * and search word under the same keys that injectExtras_ reads, and setIntent re-reads them when
 * the intent is replaced.
 */
package com.evvavik.alqalam.ui.modules.activities.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.ui.widgets.ReversedSeekBar;
import com.evvavik.alqalam.ui.widgets.SelectionTool;

import nl.v.ImageView;
import nl.v.LinearLayout;
import nl.v.RelativeLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReaderOnePageActivity_
    extends ReaderOnePageActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by IntentBuilder_ when writing and injectExtras_ when reading, so
     * renaming one side breaks the other.
     */
    public final static String M_BOOK_ID_EXTRA = "mBookId";
    public final static String M_CONTENT_ID_EXTRA = "mContentID";
    public final static String SEARCH_WORD_EXTRA = "searchWord";
    /**
     * Belongs to this activity instance. Listeners registered during init_ and super.onCreate go
     * into it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps the static current notifier, so registrations made during creation
        // land on this activity. The previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate, so base creation code already sees mBookId,
        // mContentID and searchWord.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate. The setContentView override then triggers
        // onViewChanged.
        setContentView(R.layout.text_book_screen);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies, so views and listeners are rebound after any
        // content change.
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

    public static ReaderOnePageActivity_.IntentBuilder_ intent(Context context) {
        return new ReaderOnePageActivity_.IntentBuilder_(context);
    }

    public static ReaderOnePageActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ReaderOnePageActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the layout lacks that id. Fields are assigned here before
        // onAfterView runs at the end.
        vSelectionTool = ((SelectionTool) hasViews.internalFindViewById(R.id.selection_tool));
        vPageSlider = ((ReversedSeekBar) hasViews.internalFindViewById(R.id.page_slider));
        vRootView = ((View) hasViews.internalFindViewById(R.id.root));
        vMark = ((ImageView) hasViews.internalFindViewById(R.id.book_mark));
        vPageIndicatorMark = ((ImageView) hasViews.internalFindViewById(R.id.page_indicator_mark));
        vPageIndicator = ((LinearLayout) hasViews.internalFindViewById(R.id.page_indicator));
        vPageIndicatorContent = ((TextView) hasViews.internalFindViewById(R.id.page_indicator_content));
        vPageIndicatorNum = ((nl.v.TextView) hasViews.internalFindViewById(R.id.page_indicator_number));
        playerControlsView = ((View) hasViews.internalFindViewById(R.id.layout_playerControls));
        vNoteContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.note_container));
        vBookTitle = ((nl.v.TextView) hasViews.internalFindViewById(R.id.book_title));
        vPageNum = ((nl.v.TextView) hasViews.internalFindViewById(R.id.page_num));
        vContentOfText = ((nl.v.TextView) hasViews.internalFindViewById(R.id.book_content));
        vLoadingProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.loading_progress));
        mNavigationView = ((NavigationView) hasViews.internalFindViewById(R.id.navigationView));
        drawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        // These four views are looked up only to attach click listeners and are not stored.
        View view_leftShadow = hasViews.internalFindViewById(R.id.leftShadow);
        View view_btnPlayPause = hasViews.internalFindViewById(R.id.btn_play_pause);
        View view_btnNext = hasViews.internalFindViewById(R.id.btn_next);
        View view_btnPrevious = hasViews.internalFindViewById(R.id.btn_previous);
        // A listener is attached only when its view exists in the layout. The left shadow calls
        // leftClick and the note container calls rightClick.
        if (view_leftShadow!= null) {
            view_leftShadow.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ReaderOnePageActivity_.this.leftClick();
                }

            }
            );
        }
        if (vNoteContainer!= null) {
            vNoteContainer.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ReaderOnePageActivity_.this.rightClick();
                }

            }
            );
        }
        if (vMark!= null) {
            // Tapping the bookmark image calls markClick, and the player buttons call the pause,
            // next and previous handlers.
            vMark.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ReaderOnePageActivity_.this.markClick();
                }

            }
            );
        }
        if (view_btnPlayPause!= null) {
            view_btnPlayPause.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ReaderOnePageActivity_.this.pauseClicked();
                }

            }
            );
        }
        if (view_btnNext!= null) {
            view_btnNext.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ReaderOnePageActivity_.this.nextClickedByUser();
                }

            }
            );
        }
        if (view_btnPrevious!= null) {
            view_btnPrevious.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ReaderOnePageActivity_.this.previousClicked();
                }

            }
            );
        }
        // Runs after all fields and listeners are set, so it can rely on them.
        onAfterView();
    }

    private void injectExtras_() {
        // A missing bundle or key leaves the field unchanged. A key present with a null value sets
        // the field to null.
        Bundle extras_ = this.getIntent().getExtras();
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
    public void setIntent(Intent newIntent) {
        // Re-injecting means a replacement intent updates the three fields. The views are not
        // rebuilt.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ReaderOnePageActivity_.IntentBuilder_>
    {

        /**
         * Set only by the fragment constructor. It decides which path startForResult takes.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ReaderOnePageActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ReaderOnePageActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With a fragment, the result goes back to it. With an Activity context,
            // ActivityCompat uses lastOptions. Any other context starts plainly and drops the
            // request code.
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

        public ReaderOnePageActivity_.IntentBuilder_ mBookId(Integer mBookId) {
            // The Integer goes in as a Serializable extra, matching the getSerializable cast in
            // injectExtras_.
            return super.extra(M_BOOK_ID_EXTRA, mBookId);
        }

        public ReaderOnePageActivity_.IntentBuilder_ mContentID(Integer mContentID) {
            return super.extra(M_CONTENT_ID_EXTRA, mContentID);
        }

        public ReaderOnePageActivity_.IntentBuilder_ searchWord(String searchWord) {
            return super.extra(SEARCH_WORD_EXTRA, searchWord);
        }

    }

}
