/*
 * Browses the category tree one level at a time, showing each level as a CategoryFragment in
 * R.id.frame. mCurrentId holds the level on screen, and it is kept in step through updateData,
 * which the fragment calls from onResume. Search text rebuilds the fragment at the current level
 * with that text as a filter, and clearing the text restores the unfiltered level. Category-change
 * events and back taps replace the fragment with an animation; back moves to the parent found
 * through CategoriesPersistor, and at level 0 the activity finishes.
 */
package com.evvavik.alqalam.ui.modules.activities.categories;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.data.persistor.database.models.category.CategoriesPersistor;
import com.evvavik.alqalam.ui.modules.activities.BaseActivity;
import com.evvavik.alqalam.ui.modules.activities.ICallBack;

import java.lang.reflect.Field;

import nl.v.TextView;

public class CategoryActivity extends BaseActivity implements ICallBack {
    private static final String TAG = CategoryActivity.class.getName();

    protected SearchView mSearch;

    protected TextView mTitle;

    /**
     * 0 is the root level and the starting value, so the first fragment shows the top categories.
     */
    private int mCurrentId;

    ImageView mSearchCloseButton = null;

    @Override
    protected boolean preInitialize() {
        super.preInitialize();
        mHandler = new Handler(Looper.getMainLooper());
        return true;
    }

    @Override
    public void changeTitle(String value) {
        // Appending an empty string leaves the value unchanged; a null value is shown as the text
        // "null".
        mTitle.setText(String.format("%s%s", value, ""));
    }

    @Override
    public void closeMenu(boolean closeSidebar) {
    }

    @Override
    public void searchFor(String stmnt, String regex) {
    }

    @Override
    public void showFragment(Fragment fr) {
    }

    @Override
    public void updateData(int parent, String parentTitle) {
        // Search and back both use mCurrentId, so it must match the fragment actually shown.
        mCurrentId = parent;
        changeTitle(parentTitle);
    }

    @Override
    public void returnFocusToSearch() {
        mSearch.requestFocus();
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
        initSearch();
    }

    @Override
    protected void afterInitialize() {
        super.afterInitialize();
        // Shows the level in mCurrentId, which is the root unless updateData has already run.
        replaceFragment(mCurrentId, "", false);
        mSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to SearchView's default handling; the
                // filtering happens on text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Empty text restores the current level. Any other text searches the current
                // level's children.
                if (TextUtils.isEmpty(newText)) {
                    replaceFragment(mCurrentId, "", false);
                } else
                    replaceFragment(mCurrentId, newText, false);
                return false;
            }
        });
    }

    protected void initSearch() {
        // Expands the field now while keeping it iconified by default.
        mSearch.setIconified(false);
        mSearch.setIconifiedByDefault(true);
        try {
            // the close button is private in SearchView, so it is read by reflection
            Field searchField = SearchView.class.getDeclaredField("mCloseButton");
            searchField.setAccessible(true);
            // If the field is missing or of another type, the exception is logged, the button
            // stays null, and the null checks below skip every close-button step.
            mSearchCloseButton = (ImageView) searchField.get(mSearch);
        } catch (Exception e) {
            Log.e(TAG, "initSearchWidget: Error finding close button", e);
        }
        if (null != mSearchCloseButton) {
            mSearchCloseButton.setVisibility(View.GONE);
            // A final local copy lets the anonymous listener reach the button.
            final ImageView closeButton = mSearchCloseButton;
            mSearchCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearch.clearFocus();
                    mSearch.setQuery("", false);
                    closeButton.setVisibility(View.GONE);
                    // The unfiltered level is rebuilt explicitly after the query is cleared.
                    replaceFragment(mCurrentId, "", false);
                }
            });


        }


        mSearch.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                Log.i(TAG, "testSearchWidget: hasFocus");
                Handler handler = new Handler(Looper.getMainLooper());
                // Posting defers the hiding until the current focus event has been handled, so the
                // button stays hidden even if the view changes it during that event.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (mSearchCloseButton != null) {
                            mSearchCloseButton.setVisibility(View.GONE);
                        }


                    }
                });
            }
        });

        if (mSearchCloseButton != null) {
            mSearchCloseButton.setVisibility(View.GONE);
        }
        // Leaves the search field unfocused once setup ends.
        mSearch.clearFocus();


    }

    protected void backClick() {
        // Level 0 is the root, so back there closes the screen.
        if (mCurrentId == 0) {
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        // The parent id comes from the persistor, and the change is animated.
        replaceFragment(CategoriesPersistor.getCategoryParentId(mCurrentId), "", true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Every call builds a new fragment; an empty bySearch means no filtering.
     */
    private void replaceFragment(int parentId, String bySearch, boolean isAnim) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Only navigation (back and category events) is animated; search updates swap the fragment
        // without animation.
        if (isAnim)
            transaction.setCustomAnimations(android.R.anim.slide_in_left
                    , android.R.anim.slide_out_right);
        transaction.replace(R.id.frame, CategoryFragment_
                .builder()
                .parentId(parentId)
                .bySearch(bySearch)
                .build());
        transaction.commit();
    }

    public void onEventMainThread(Events.ChangeCategory categoryClicked) {
        // The new level is animated in, and initSearch runs again so the close button is hidden
        // and focus is cleared after navigating.
        replaceFragment(categoryClicked.parentID, "", true);
        initSearch();
    }

    Handler mHandler;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the handler reference when the activity is destroyed.
        mHandler = null;
    }
}
