/*
 * Search entry panel with a SearchView and three rows that pick the match mode: any word, all
 * words or exact. The chosen mode is kept in mSelected and shown by highlighting its row.
 * Submitting cleans the query with TextCleaner, passes it with the mode name to the host activity
 * through ICallBack, then empties the field. While attached, the fragment is registered on
 * EventBus, and each SearchRequest event focuses and expands the field again. The view fields must
 * be assigned before afterViews runs.
 */
package com.evvavik.alqalam.ui.modules.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.business.search.TextCleaner;
import com.evvavik.alqalam.ui.modules.activities.ICallBack;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

import nl.v.TextView;

public class SearchMenuFragment extends Fragment {

    /**
     * Host activity, set in onAttach and cleared in onDetach.
     */
    protected ICallBack mActivityCallBack;
    /**
     * doSearch sends name() of these constants, so renaming one changes the string the callback
     * receives.
     */
    public static enum Type {ANY_WORD, ALL_WORD, EXACT}

    TextView mAnyWord;
    TextView mAllWord;
    TextView mExact;
    /**
     * With setRetainInstance(true), the instance survives configuration changes, so the chosen
     * mode does too.
     */
    private Type mSelected = Type.ANY_WORD;
    SearchView mSearchView;
    ImageView mSearchHintIcon = null;

    protected void afterViews() {
        setRetainInstance(true);
        initSearchWidget();
        initSelectedType();
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false after the search still lets the SearchView run its default
                // submit handling.
                doSearch(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });


    }



    private void initSearchWidget() {
        ImageView searchCloseButton = null;
        try {
            // Reflective read of a private field; if it fails the button stays null and none of
            // the close-button wiring is done.
            Field searchField = SearchView.class.getDeclaredField("mCloseButton");
            searchField.setAccessible(true);
            searchCloseButton = (ImageView) searchField.get(mSearchView);
        } catch (Exception e) {
            Log.e("initSearchWidget", "Error finding close button", e);
        }

      /* First let's configure the searchview */
        mSearchView.setIconified(false);
        // Not iconified by default, so the field stays expanded.
        mSearchView.setIconifiedByDefault(false);


        if (searchCloseButton != null) {
            searchCloseButton.setVisibility(View.GONE);
            final ImageView closeButton = searchCloseButton;
            searchCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearchView.clearFocus();
                    mSearchView.setQuery("", false);
                    closeButton.setVisibility(View.GONE);
                }
            });
        }


        // Hide the search hint icon
        try {
            // Hides the hint icon by clearing its drawable and shrinking its width to one pixel;
            // any exception, such as a missing field or null layout params, is swallowed and the
            // icon may stay as it was.
            Field searchField = SearchView.class.getDeclaredField("mSearchHintIcon");
            searchField.setAccessible(true);
            mSearchHintIcon = (ImageView) searchField.get(mSearchView);
            mSearchHintIcon.setImageDrawable(null);
            mSearchHintIcon.getLayoutParams().width = 1;
            mSearchHintIcon.requestLayout();
        } catch (Exception e) {
        }

        // Focuses and clicks the field so it is ready for input at once.
        mSearchView.requestFocus();
        mSearchView.performClick();
    }

    private void initSelectedType() {
        // Packed ARGB colour used as the background of the selected row.
        int selectedColor = -1644826;
        // All three rows are reset so only the selected one is highlighted.
        mAnyWord.setBackgroundColor(Color.TRANSPARENT);
        mAllWord.setBackgroundColor(Color.TRANSPARENT);
        mExact.setBackgroundColor(Color.TRANSPARENT);
        mAnyWord.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mAllWord.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mExact.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // Only one branch runs; the check mark goes on the left drawable slot in LTR layouts and
        // on the right slot otherwise, so it always sits at the start of the text.
        if (mSelected == Type.ANY_WORD) {
            mAnyWord.setBackgroundColor(selectedColor);
            if (Locale.isLTR()) {
                mAnyWord.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_selected_black, 0, 0, 0);
            } else {
                mAnyWord.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_menu_selected_black, 0);
            }

        } else if (mSelected == Type.ALL_WORD) {
            mAllWord.setBackgroundColor(selectedColor);
            if (Locale.isLTR()) {
                mAllWord.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_selected_black, 0, 0, 0);
            } else {
                mAllWord.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_menu_selected_black, 0);
            }

        } else if (mSelected == Type.EXACT) {
            mExact.setBackgroundColor(selectedColor);
            if (Locale.isLTR()) {
                mExact.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_selected_black, 0, 0, 0);
            } else {
                mExact.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_menu_selected_black, 0);
            }

        }
    }

    /**
     * Each of the three click handlers only changes the mode and repaints the rows; none of them
     * runs a search.
     */
    protected void clickAny() {
        mSelected = Type.ANY_WORD;
        initSelectedType();
    }

    protected void clickall() {
        mSelected = Type.ALL_WORD;
        initSelectedType();
    }

    protected void excact() {
        mSelected = Type.EXACT;
        initSelectedType();
    }

    protected void search() {
        doSearch(mSearchView.getQuery().toString());
    }

    private void doSearch(String query) {
        // The query is cleaned before the blank check, so text that cleans to whitespace is
        // dropped and the field is not cleared.
        String clean = TextCleaner.cleanText(query);

        if (TextUtils.isEmpty(clean.trim())) {
            return;
        }
        // With no host attached nothing is sent, but the field is still cleared.
        if (mActivityCallBack != null)
            mActivityCallBack.searchFor(clean, mSelected.name());
        mSearchView.setQuery("", false);
        mSearchView.clearFocus();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement ICallBack.
        mActivityCallBack = (ICallBack) getActivity();
        // Registration here is paired with unregister in onDetach; EventBus delivers each
        // onEventMainThread call on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivityCallBack = null;
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(Events.SearchRequest event) {
        // Uses mSearchView, so the fragment's view must already be bound; it focuses and expands
        // the field, then sets iconified to false and finally to true.
        mSearchView.requestFocus();
        mSearchView.performClick();
        mSearchView.onActionViewExpanded();
        mSearchView.setIconified(false);
        mSearchView.setIconified(true);
        Log.i("onEventMainThread", "onEventMainThread");
    }

}
