/*
 * Drives the reader's side menu and its in-book search. Menu actions close the menu through
 * SideMenuCallback and ask the host activity, via ITextBookCallBack, to open the summary, index,
 * note or mark dialog. The favorite action flips the book's stored flag and posts an EventBus
 * event that refreshes the favorite button. Submitting a query asks the ReaderBaseActivity content
 * view for matches, turns each matching page into a highlighted snippet row, and switches from the
 * button group to the result list. afterView must run once the view fields are set, and the host
 * activity must implement both callback interfaces.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.business.search.TextCleaner;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.ui.modules.activities.ITextBookCallBack;
import com.evvavik.alqalam.ui.modules.activities.reader.ReaderBaseActivity;
import com.evvavik.alqalam.ui.modules.activities.reader.callback.SideMenuCallback;
import com.newline.recycleview.LinearDividerItemDecoration;
import com.newline.recycleview.ReadyListView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import my.smart.reader.models.Page;

import nl.v.TextView;

public class ReaderMenuFragment extends Fragment {

    /**
     * mBookId is read first because handleIcons uses it for the favorite state; the menu opens
     * with the button group visible and the results hidden.
     */
    protected void afterView() {
        mBookId = mITextBookCallBack.getBookID();
        initList();
        hideSearch();
        initSearch();
        handleIcons();
    }

    /**
     * hideSearch and showSearch are the only switch between the button group and the result list.
     */
    private void hideSearch() {
        mBtnGruop.setVisibility(View.VISIBLE);
        mList.setVisibility(View.GONE);
    }

    private void showSearch() {
        mBtnGruop.setVisibility(View.GONE);
        mList.setVisibility(View.VISIBLE);
    }

    /**
     * Icons go in the left drawable slot for left-to-right locales and in the right slot
     * otherwise; the favorite button's icon and text follow the book's stored favorite status.
     */
    private void handleIcons() {

        if (Locale.isLTR()) {
            mSummary.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_summary, 0, 0, 0);
            mIndex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_book_index, 0, 0, 0);
            mNotes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_note, 0, 0, 0);
            if (!BooksPersistor.isFavorite((int) mBookId)) {
                mFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favourite, 0, 0, 0);
                mFavorite.setText(getResources().getString(R.string.menu_add_favorite));
            } else {
                mFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favourite_selected, 0, 0, 0);
                mFavorite.setText(getResources().getString(R.string.remove_from_favorite));
            }
            mPause.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pause, 0, 0, 0);

        } else {
            mSummary.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_summary, 0);
            mIndex.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_book_index, 0);
            mNotes.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_note, 0);

            if (!BooksPersistor.isFavorite((int) mBookId)) {
                mFavorite.setText(getResources().getString(R.string.menu_add_favorite));
                mFavorite.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_favourite, 0);
            } else {
                mFavorite.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_favourite_selected, 0);
                mFavorite.setText(getResources().getString(R.string.remove_from_favorite));
            }

            mPause.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_pause, 0);

        }


    }

    /**
     * Kept as a long but narrowed to int for each BooksPersistor call that uses it.
     */
    long mBookId;

    protected void summary() {
        mSideMenuCallback.closeMenu(Gravity.END);
        mITextBookCallBack.showSummaryDialog();
    }

    protected void index() {
        mSideMenuCallback.closeMenu(Gravity.END);
        mITextBookCallBack.showIndexDialog();
    }

    protected void notes() {
        mSideMenuCallback.closeMenu(Gravity.END);
        mITextBookCallBack.showNoteDialog();
    }

    protected void pause() {
        mSideMenuCallback.closeMenu(Gravity.END);
        mITextBookCallBack.showMarkDialog();
    }

    /**
     * Writes the negation of the current status. The button is repainted later by
     * onEventMainThread when the posted event arrives, since this fragment is registered on the
     * same bus.
     */
    protected void add_favorite() {
        mSideMenuCallback.closeMenu(Gravity.END);
        BooksPersistor.updateFavouriteStatus((int) mBookId, !BooksPersistor.isFavorite((int) mBookId));
        EventBus.getDefault().post(new Events.UpdateFavIcon());
    }


    TextView mIndex;

    TextView mSummary;

    TextView mPause;

    TextView mNotes;

    TextView mFavorite;

    protected SearchView mSearch;

    protected ReadyListView mList;

    View mBtnGruop;

    ITextBookCallBack mITextBookCallBack;


    SideMenuCallback mSideMenuCallback;


    /**
     * The activity is cast to both interfaces, so a host lacking either throws ClassCastException
     * here. Registering on the bus lets onEventMainThread receive UpdateFavIcon events, including
     * the one add_favorite posts.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mITextBookCallBack = (ITextBookCallBack) activity;
        mSideMenuCallback = (SideMenuCallback) activity;

        EventBus.getDefault().register(this);
    }

    /**
     * Unregisters from the bus and drops the book callback; mSideMenuCallback stays set.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mITextBookCallBack = null;
        EventBus.getDefault().unregister(this);
    }

    protected void initSearch() {
        mSearch.setIconified(false);
        mSearch.setIconifiedByDefault(true);
        // Reads SearchView's private mCloseButton field by reflection. If that fails, the error is
        // logged, mSearchCloseButton stays null, and every close-button step below is skipped.
        try {
            Field f = SearchView.class.getDeclaredField("mCloseButton");
            f.setAccessible(true);
            mSearchCloseButton = (ImageView) f.get(mSearch);
        } catch (Exception e) {
            Log.e("initSearchWidget", "Error finding close button", e);
        }


        mSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        // While the query is empty, the close button is hidden on each focus change. This happens
        // right away and again in a task posted to the main looper, so the check repeats after the
        // current main-thread work has run.
        mSearch.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {

                Log.i("testSearchwidget", "hasFocus");
                mSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                if (mSearchCloseButton != null && TextUtils.isEmpty(mSearch.getQuery())) {
                    mSearchCloseButton.setVisibility(View.GONE);
                }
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
        if (mSearchCloseButton != null) {
            mSearchCloseButton.setVisibility(View.GONE);
            final ImageView finalMSearchCloseButton = mSearchCloseButton;
            // Closing clears focus and the query without submitting it, hides the button and
            // returns to the button group; the results stay in mSearchData.
            mSearchCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearch.clearFocus();
                    mSearch.setQuery("", false);
                    finalMSearchCloseButton.setVisibility(View.GONE);
                    hideSearch();
                }
            });
        }

        // Any focus change on the SearchView itself hides the soft keyboard.
        mSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSearch.getWindowToken(), 0);
            }
        });

        mSearch.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {
                    // Only submission searches; typing does nothing. Returning false lets
                    // SearchView run its default submit handling.
                    @Override
                    public boolean onQueryTextSubmit(String text) {
                        searchBookContent(text);
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String text) {
                        return false;
                    }
                });
    }

    ImageView mSearchCloseButton = null;


    /**
     * The adapter is bound to mSearchData itself, so later in-place updates only need
     * notifyDataSetChanged.
     */
    private void initList() {

        mList.setRowItemResId(R.layout.view_search_text);
        mList.setData(mSearchData);
        mList.addItemDecoration(new LinearDividerItemDecoration(getResources().getDrawable(R.drawable.shape_secondary_color_line)));

        mList.create();
    }


    /**
     * Filled from the content view's search: maps each page number to the start and end offsets of
     * the match in that page's text.
     */
    Map<Integer, android.util.Pair<Integer, Integer>> pages;

    /**
     * Maps each page number to its Page, used to fetch the text that snippets are cut from.
     */
    ConcurrentHashMap<Integer, Page> mPages;
    private List<SearchInBook> mSearchData = new LinkedList<>();

    /**
     * Highlights the given range of the text and, for long text, cuts out
     * the part around the start of the range.
     */
    public CharSequence getSubString(android.util.Pair<Integer, Integer> startEnd, String input) {

        int start = startEnd.first;
        int end = startEnd.second;


        CharSequence ret;

        SpannableString spanText = new SpannableString(input);
        // Both spans run from start inclusive to end exclusive; offsets outside the text make
        // setSpan throw IndexOutOfBoundsException. The cut below keeps the spans that fall inside
        // it.
        spanText.setSpan(new ForegroundColorSpan(0xFFFFFF00), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Only text over 100 characters is cut, to a window of up to 100 characters on each side
        // of start. With length 500 and start 30, the cut is 0..130. With start 450, r is clamped
        // to 500, giving 350..500.
        if (spanText.length() > 100) {

            int searchSubL = 100;

            int l = start - searchSubL < 0 ? 0 : start - searchSubL;
            int r = start + searchSubL > input.length() ? input.length() : start + searchSubL;
            ret = spanText.subSequence(l, r);
        } else
            ret = spanText;
        return ret;
    }

    /**
     * One result row holding the snippet, page number and query word. A row with an empty snippet
     * and page 0 marks an empty search.
     */
    public static class SearchInBook {

        public CharSequence getStm() {
            return stm;
        }

        public void setStm(CharSequence stm) {
            this.stm = stm;
        }

        public String getWord() {
            return word;
        }

        public void setWord(String word) {
            this.word = word;
        }

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        CharSequence stm;
        int page;
        String word;

    }

    /**
     * EventBus delivers this on the main thread, where the button can be updated.
     */
    public void onEventMainThread(Events.UpdateFavIcon event) {
        checkFavoriteIcon();
    }


    /**
     * Uses the same favorite-dependent icon and text logic as handleIcons, but takes the book id
     * from the callback instead of mBookId.
     */
    private void checkFavoriteIcon() {
        if (BooksPersistor.isFavorite((int)mITextBookCallBack.getBookID())) {

            if(Locale.isLTR())
                mFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favourite_selected, 0, 0, 0);
            else
                mFavorite.setCompoundDrawablesWithIntrinsicBounds(0, 0,  R.drawable.ic_favourite_selected, 0);

            mFavorite.setText(getResources().getString(R.string.remove_from_favorite));
        } else {

            mFavorite.setText(getResources().getString(R.string.menu_add_favorite));

            if(Locale.isLTR())
              mFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favourite, 0, 0, 0);
            else
                mFavorite.setCompoundDrawablesWithIntrinsicBounds(0, 0,  R.drawable.ic_favourite, 0);
        }
    }

    public void setSideMenuCallback(SideMenuCallback sideMenuCallback) {
        this.mSideMenuCallback = sideMenuCallback;

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A configuration change drops the cached results. The current query runs again 300 ms
        // later, unless the fragment is detached by then.
        mSearchData.clear();
        if (pages != null)
            pages.clear();

        if (mPages != null)
            mPages.clear();


        Log.e("SEARCH", mSearch.getQuery().toString());
        mSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Handler() binds to the calling thread's looper, which is the main thread here, so the
        // repeated search runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null)
                    searchBookContent(mSearch.getQuery().toString());
            }
        }, 300);

    }

    /**
     * TextCleaner cleans the query, and the search runs only if the result is at least 2
     * characters and not just whitespace. For example, "a" skips the search and leaves the
     * previous rows unchanged.
     */
    private void searchBookContent(String query) {
        String text = TextCleaner.cleanText(query);
        if (!TextUtils.isEmpty(text.trim()) && text.length()>= 2) {
            showSearch();
            pages = ((ReaderBaseActivity) getActivity()).getContentView().search(text);
            mPages = ((ReaderBaseActivity) getActivity()).getContentView().getPages();

            mSearchData.clear();
            // Adds one row per matching page, in the map's iteration order; each key must also be
            // present in mPages.
            for (Map.Entry<Integer, android.util.Pair<Integer, Integer>> stringPairEntry : pages.entrySet()) {
                SearchInBook s = new SearchInBook();
                s.setStm(getSubString(stringPairEntry.getValue(), mPages.get(stringPairEntry.getKey()).getContentText()));
                s.setPage(stringPairEntry.getKey());
                s.setWord(text);
                mSearchData.add(s);
            }

        }
        // With no rows, including a skipped search on an empty list, one placeholder row with page
        // 0 and an empty snippet is added.
        if (mSearchData.isEmpty()) {
            SearchInBook s = new SearchInBook();
            s.setStm("");
            s.setPage(0);
            s.setWord(text);
            mSearchData.add(s);
        }

        // Refreshes the adapter over mSearchData, which is the same list that initList bound.
        mList.getCycleAdapter().notifyDataSetChanged();

    }
}
