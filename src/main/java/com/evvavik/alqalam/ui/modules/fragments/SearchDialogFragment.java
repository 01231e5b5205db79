/*
 * Dialog that searches the book text of the host activity and lists matches with highlighted
 * excerpts. The host must implement ITextBook, which onAttach casts to and keeps until onDetach.
 * Once the view fields are bound, afterViews sets up the SearchView and the list. Each text change
 * of three or more characters runs ContentView.search and turns every hit into a SearchInBook row
 * in mSearchData. That list is the same one the list view shows, so rows change in place and the
 * adapter is told to refresh.
 */
package com.evvavik.alqalam.ui.modules.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.ui.modules.activities.reader.fragments.ReaderMenuFragment;
import com.newline.recycleview.LinearDividerItemDecoration;
import com.newline.recycleview.ReadyListView;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import my.smart.reader.ContentView;
import my.smart.reader.models.Page;

public class SearchDialogFragment
        extends DialogFragment
{

    /**
     * Same instance handed to mList.setData, so it is cleared and refilled in place; assigning a
     * new list would cut it off from the list view.
     */
    private List<ReaderMenuFragment.SearchInBook> mSearchData = new LinkedList<>();

    protected SearchView mSearch;

    /**
     * Set in onAttach and cleared in onDetach; text changes are ignored while it is null.
     */
    ITextBook mITextBook;

    protected ReadyListView mList;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // Hides the title bar; requestFeature works only before content is set, which is why it is
        // applied to the newly created dialog.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return d;
    }
    ImageView mSearchCloseButton = null;

    /**
     * Both steps need mSearch and mList already bound.
     */
    protected void afterViews() {
        initSearch();
        initList();
    }

    protected void initSearch() {
        // Opens expanded now while staying iconified by default.
        mSearch.setIconified(false);
        mSearch.setIconifiedByDefault(true);
        try {
            // Reads a private field of the appcompat SearchView by reflection; if that fails,
            // mSearchCloseButton stays null and every use below checks for null.
            Field searchField = SearchView.class.getDeclaredField("mCloseButton");
            searchField.setAccessible(true);
            mSearchCloseButton = (ImageView) searchField.get(mSearch);
        } catch (Exception e) {
            Log.e("initSearchWidget", "Error finding close button", e);
        }
        mSearch.clearFocus();
        mSearch.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, final boolean hasFocus) {
                Log.i("testSearchwidget", "hasFocus");
                // Hides the close button while the query is empty.
                if (mSearchCloseButton != null && TextUtils.isEmpty(mSearch.getQuery())) {
                    mSearchCloseButton.setVisibility(View.GONE);
                }
                // Repeats the hide after the current main-thread message, so it also covers any
                // visibility the SearchView sets later in the same focus handling.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mSearchCloseButton != null && TextUtils.isEmpty(mSearch.getQuery())) {
                            mSearchCloseButton.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        if (mSearchCloseButton != null) {
            mSearchCloseButton.setVisibility(View.GONE);
        }
        // Set on click listener

        if (mSearchCloseButton != null) {
            mSearchCloseButton.setVisibility(View.GONE);
            final ImageView closeButton = mSearchCloseButton;
            mSearchCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drops focus, empties the query without submitting it, and hides the button
                    // again.
                    mSearch.clearFocus();
                    mSearch.setQuery("", false);
                    closeButton.setVisibility(View.GONE);
                }
            });
        }


        mSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                if (mITextBook == null) return false;
                {
                    // Needs a non-blank query of at least three raw characters: "ab " passes
                    // because trimming leaves "ab". Shorter queries leave the previous rows
                    // untouched.
                    if (!TextUtils.isEmpty(s.trim()) && s.length() >= 3) {
                        // Each map key is used both to look up the page and as the row's page
                        // number, with the value as the match range in that page's text, so each
                        // key gives exactly one row.
                        Map<Integer, Pair<Integer, Integer>> res = mITextBook.getContentView().search(s);

                        ConcurrentHashMap<Integer, Page> pages = mITextBook.getContentView().getPages();
                        mSearchData.clear();
                        for (Map.Entry<Integer, Pair<Integer, Integer>> kv : res.entrySet()) {
                            ReaderMenuFragment.SearchInBook searchInBook = new ReaderMenuFragment.SearchInBook();
                            searchInBook.setStm(getSubString(kv.getValue(), pages.get(kv.getKey()).getContentText()));
                            searchInBook.setPage(kv.getKey());
                            searchInBook.setWord(s);
                            mSearchData.add(searchInBook);
                        }
                    }
                    // Show a single empty row when nothing was found
                    if (mSearchData.isEmpty()) {
                        // Page 0 with an empty excerpt marks this placeholder row.
                        ReaderMenuFragment.SearchInBook searchInBook = new ReaderMenuFragment.SearchInBook();
                        searchInBook.setStm("");
                        searchInBook.setPage(0);
                        searchInBook.setWord(s);
                        mSearchData.add(searchInBook);
                    }
                    // The adapter reads mSearchData directly, so it is notified once after every
                    // change.
                    mList.getCycleAdapter().notifyDataSetChanged();
                }
                return false;
            }
        });
    }

    private void initList() {

        // Row layout and data must be set before create().
        mList.setRowItemResId(R.layout.view_search_text);
        mList.setData(mSearchData);
        mList.addItemDecoration(new LinearDividerItemDecoration(getResources().getDrawable(
                R.drawable.shape_gray_line)));
        mList.create();
    }

    /**
     * Highlights [first, second) in yellow with an underline, then cuts texts over 100 characters
     * to a window around the match start. Example: a 500-character text with a match at (250, 255)
     * gives start 150 and end 350, a 200-character excerpt with the match at offset 100; a match
     * starting at 30 gives the window 0 to 130.
     */
    public CharSequence getSubString(Pair<Integer, Integer> value, String total) {
        int start = value.first, end = value.second;
        Spannable spanRange = new SpannableString(total);
        CharSequence subString = spanRange;
        spanRange.setSpan(new ForegroundColorSpan(Color.YELLOW), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanRange.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Long texts are cut to a window around the match start
        if (spanRange.length() > 100) {
            int BORD = 100;
            start = (start - BORD) < 0 ? 0 : start - BORD;
            // The end is measured from the match start, not the match end, and is clamped to the
            // text length.
            end = (value.first + BORD) > total.length() ? total.length() : value.first + BORD;
            subString = spanRange.subSequence(start, end);
        }

        return subString;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement ITextBook.
        mITextBook = (ITextBook) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mITextBook = null;
    }

    public interface ITextBook {
        ContentView getContentView();
    }
}
