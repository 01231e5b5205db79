/*
 * Shows a shelf of books in a single fragment and lets the user sort or delete them. The protected
 * fields are filled before afterInitialize runs, and they decide the screen's mode. In delete mode
 * the delete button is shown and the sort tabs are hidden. Otherwise, each tab tap is forwarded to
 * a TabsCallback, if one has been set. A deletion first checks the static selection in
 * BooksShelfFragment, then asks for confirmation, and on yes passes a copy of the selected ids to
 * UpdateBooksHelper.
 */
package com.evvavik.alqalam.ui.modules.activities.booksList;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.app.UpdateBooksHelper;
import com.evvavik.alqalam.ui.ConfirmationDialog;
import com.evvavik.alqalam.ui.modules.activities.BaseActivity;
import com.evvavik.alqalam.ui.modules.activities.authors.AuthorsActivity_;
import com.evvavik.alqalam.ui.modules.activities.home.TabsCallback;
import com.evvavik.alqalam.ui.modules.fragments.BooksShelfFragment;
import com.evvavik.alqalam.ui.modules.fragments.BooksShelfFragment_;
import com.evvavik.alqalam.ui.widgets.tabs.SegmentedControlView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nl.v.TextView;

public class BookListActivity extends BaseActivity implements ConfirmationDialog.DialogActions {
    protected TextView mBarTitle;
    /**
     * When true, the screen is a delete picker: the delete button shows, the sort tabs are hidden,
     * and the flag is also passed to the shelf fragment.
     */
    protected boolean mIsDeleteToolBar;
    protected nl.v.TextView mDelete;
    /**
     * When true, the title gets an info icon, and tapping the title opens the authors screen for
     * personId.
     */
    protected boolean mShowAuthorsIcon;
    protected String mTitle;
    protected int mCatID;
    /**
     * A non-empty value switches the title to the search caption built from R.string.search_for.
     */
    protected String mSearchStmnt;
    protected String mSearchType;
    protected int personId;
    SegmentedControlView mSegmentedControlView;

    @Override
    protected void afterInitialize() {
        super.afterInitialize();
        if (mIsDeleteToolBar) {
            mDelete.setVisibility(View.VISIBLE);
            // The sort tabs are hidden in delete mode, so only the delete action is offered.
            hiddenSegmentControll();
        } else {
            mDelete.setVisibility(View.GONE);
        }

        if (mShowAuthorsIcon) {
            mBarTitle.setCompoundDrawablesWithIntrinsicBounds(0,
                    0,
                    R.drawable.ic_action_info_on,
                    0);
            // Puts 30 pixels between the title text and the info icon.
            mBarTitle.setCompoundDrawablePadding(30);
            mBarTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AuthorsActivity_.intent(BookListActivity.this).personId(personId).start();
                }
            });
        }
        // The plain title is set first and is overwritten below only when a search text is
        // present.
        mBarTitle.setText(mTitle);

        if (!TextUtils.isEmpty(mSearchStmnt))
            mBarTitle.setText(String.format(Locale.ENGLISH, getString(R.string.search_for), mTitle));
        // The tabs are set up even in delete mode, where they are already hidden.
        initSegmentControl();
        // The shelf fragment receives every setting of this screen and always starts with the
        // ALPHA bar type.
        showFragment(BooksShelfFragment_.builder()
                .mIsDeleteToolBar(mIsDeleteToolBar)
                .mCatId(mCatID)
                .mSearchStmnt(mSearchStmnt)
                .mType(BooksShelfFragment.barType.ALPHA.name())
                .mSearchType(mSearchType)
                .personId(personId)
                .build());
    }

    protected void showFragment(Fragment fr) {
        // Replace keeps at most one fragment in content_list; commit() is asynchronous, so the
        // swap happens after this call returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_list, fr).commit();
    }

    protected void backClick() {
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    protected void deleteClick() {
        // sSelectedIds is static and shared with the shelf fragment; a null or empty selection
        // only shows a toast and no dialog.
        if (BooksShelfFragment.sSelectedIds == null || BooksShelfFragment.sSelectedIds.isEmpty())
            Toast.makeText(getBaseContext(), getString(R.string.no_book_selected), Toast.LENGTH_LONG).show();
        else
            ConfirmationDialog.newInstance(null, null, getString(R.string.delete_book))
                    .show(getSupportFragmentManager(), ConfirmationDialog.TAG);
    }

    /**
     * This stays null until setTabsCallback is called, and while it is null the tab listener
     * ignores taps.
     */
    TabsCallback mTabsCallback;

    public void setTabsCallback(TabsCallback tabsCallback) {
        mTabsCallback = tabsCallback;
    }

    void initSegmentControl() {
        mSegmentedControlView.setIndicatorColor(Color.WHITE);

        // The list order fixes the tab positions: 0 is newest, 1 is oldest and 2 is alphabetical,
        // matching the branches in the listener below.
        List<String> list = new ArrayList<String>(3);
        list.add(getResources().getString(R.string.new_book));
        list.add(getResources().getString(R.string.old_book));
        list.add(getResources().getString(R.string.alpha_book));
        mSegmentedControlView.setMenuList(list);
        mSegmentedControlView.setSelectedIndex(0);
        mSegmentedControlView.setOnSegmentSelectListener(new SegmentedControlView.OnSegmentSelectListener() {
            @Override
            public void onSegmentSelect(View segmentedControlView, int position) {
                if (mTabsCallback != null) {
                    if (position == 0) {
                        mSegmentedControlView.setSelectedIndex(0);
                        mTabsCallback.sortNewest();
                    } else if (position == 1) {
                        mSegmentedControlView.setSelectedIndex(1);
                        mTabsCallback.sortOldest();
                    } else if (position == 2) {
                        mSegmentedControlView.setSelectedIndex(2);
                        mTabsCallback.sortAlpha();
                    }
                }
            }
        });
    }

    void hiddenSegmentControll() {
        if (mSegmentedControlView != null)
            mSegmentedControlView.setVisibility(View.GONE);
    }

    @Override
    public void onYesButtonClicked() {
        // The deletion works on a new ArrayList built from the static selection, so it does not
        // iterate the shared set itself.
        UpdateBooksHelper.deleteContentsOfBooks(new ArrayList<Integer>(BooksShelfFragment.sSelectedIds));
    }

    @Override
    public void onCancelButtonClicked() {

    }
}
