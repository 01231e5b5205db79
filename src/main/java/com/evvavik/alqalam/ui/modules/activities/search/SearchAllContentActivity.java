/*
 * Runs a text search over the contents of all books and shows the matches in a list grouped under
 * sticky headers that name each book. A search starts from the keyboard search action, from the
 * search button or from restoring saved state, and each one runs SearchallBooks. Its background
 * step calls fetchSearchData, which cleans the word, queries ContentPersistor and turns each
 * Content row into a SearchInAllBooks item with a colored snippet. On the main thread, the first
 * finished search builds the list through initList and later ones refresh it through changeList,
 * as chosen by initFirstTime. The fields mContent and mSearchData carry results from the
 * background step to the UI step.
 */
package com.evvavik.alqalam.ui.modules.activities.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.eowise.recyclerview.stickyheaders.StickyHeadersAdapter;
import com.eowise.recyclerview.stickyheaders.StickyHeadersBuilder;
import com.eowise.recyclerview.stickyheaders.StickyHeadersItemDecoration;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.search.TextCleaner;
import com.evvavik.alqalam.business.search.TextReformat;
import com.evvavik.alqalam.data.persistor.database.models.Content;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.data.persistor.database.models.search.ContentPersistor;
import com.evvavik.alqalam.ui.modules.activities.BaseActivity;
import com.evvavik.alqalam.ui.widgets.SimpleListView;
import com.newline.recycleview.LinearDividerItemDecoration;

import java.util.LinkedList;
import java.util.List;

import butterknife.BindView;
import butterknife.OnClick;
import nl.v.TextView;

/**
 * The StaticFieldLeak warning is raised by SearchallBooks, an inner AsyncTask that keeps a
 * reference to this activity.
 */
@SuppressLint("StaticFieldLeak")

public class SearchAllContentActivity extends BaseActivity {
    @BindView(R.id.list_simple_list_view)
    protected SimpleListView list;
    @BindView(R.id.toolbar_title)
    protected TextView mTitle;
    @BindView(R.id.et_search)
    protected EditText etSearchWord;
    private StickyHeadersItemDecoration mStickyHeaderItemDecoration;
    /**
     * Stays false until initList runs, so the one-time list setup happens once and every later
     * search goes through changeList.
     */
    boolean initFirstTime;
    /**
     * Rows from the latest query, replaced on each search; the header adapter reads list position
     * n as entry n of this list.
     */
    private List<Content> mContent = new LinkedList<>();
    /**
     * The same instance is always passed to list.setData; it is cleared and refilled on each
     * search rather than replaced.
     */
    private List<SearchInAllBooks> mSearchData = new LinkedList<>();


    @Override
    protected boolean preInitialize() {
        super.preInitialize();
        return true;
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
    }

    @Override
    protected void afterInitialize() {
        super.afterInitialize();

        mTitle.setText(getString(R.string.menu_search_lbl));
        // The row layout is set here, before any initList call reaches list.create().
        list.setRowItemResId(R.layout.view_search_row);

        etSearchWord.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard path passes the text untrimmed, while the search button trims
                    // it first.
                    new SearchallBooks().execute(etSearchWord.getText().toString());
                    // Returning true consumes the search action; any other action returns false so
                    // the editor handles it as usual.
                    return true;
                }
                return false;
            }
        });
    }


    @OnClick({R.id.toolbar_iv_menu})
    protected void backClick() {

        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    @OnClick({R.id.clickSearch})
    protected void Search() {
        new SearchallBooks().execute(etSearchWord.getText().toString().trim());
    }

    /**
     * Replaces the StickyHeader Decorator and refreshes the list with the given items
     *
     */
    private void changeList(List<SearchInAllBooks> items) {

        // The old decoration is bound to the earlier mContent list, so it is removed before a new
        // one is built over the current list.
        if (mStickyHeaderItemDecoration != null) {
            list.removeItemDecoration(mStickyHeaderItemDecoration);
        }

        list.addItemDecoration(buildStickyHeader());
        // Tell ListView that our data has changed!
        list.setData(items);
        list.getCycleAdapter().notifyDataSetChanged();

    }

    private StickyHeadersItemDecoration buildStickyHeader() {

        // The decoration is stored in the field as well as returned, so changeList can remove this
        // exact instance later.
        return mStickyHeaderItemDecoration = new StickyHeadersBuilder()
                .setAdapter(list.getCycleAdapter())
                .setRecyclerView(list.getmRecyclerView())
                .setStickyHeadersAdapter(new InitialHeaderAdapter(mContent), false)
                .build();
    }

    private void initList(List<SearchInAllBooks> cycle) {
        initFirstTime = true;
        // Stable ids are turned on before data and decorations are attached.
        if (!list.getCycleAdapter().hasStableIds()) {
            list.setHasStableId(true);
        }
        list.getCycleAdapter().notifyDataSetChanged();
        list.setData(cycle);

        list.addItemDecoration(buildStickyHeader());
        // The divider is added only here, so it stays in place when changeList replaces only the
        // header decoration.
        list.addItemDecoration(new LinearDividerItemDecoration(getResources().getDrawable(R.drawable.shape_black_line)));

        // create() runs after the data and both decorations are set.
        list.create();

        list.getCycleAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
            }
        });

    }

    private void fetchSearchData(String word) {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }


        // If the cleaned word trims to empty, the method returns before querying, so mContent and
        // mSearchData keep the previous results and onPostExecute shows them again.
        String cleanWord = TextCleaner.cleanText(word);
        if (cleanWord.trim().equals(""))
            return;
        // The resource flag tells the query whether to apply the language filter.
        mContent = ContentPersistor.getAllContentSearchResult(cleanWord, getResources().getBoolean(R.bool.HAS_LANGUAGE_FILTER));
        mSearchData.clear();
        if (!TextUtils.isEmpty(cleanWord.trim())) {
            // A cleaned word of one character still runs the query but leaves mSearchData empty,
            // so for "a" the list shows no rows.
            if (cleanWord.length() >= 2) {
                mSearchData.clear();
                if (mContent != null) {
                    for (Content dto : mContent) {
                        SearchInAllBooks data = new SearchInAllBooks();
                        data.setStm(getSubString(cleanWord, dto.getContent()));
                        data.setContentID(dto.getWebId());
                        data.setWord(cleanWord);
                        data.setBookID(dto.getBookId());
                        data.setTitle(dto.getTitle());
                        // The type id becomes text by concatenation, so 3 becomes "3".
                        data.setContentType("" + dto.getTypeId());
                        mSearchData.add(data);
                    }
                }
                if (mContent.isEmpty()) {
                }
            }

        }
    }


    public CharSequence getSubString(String searchword, String total) {
        return TextReformat.getSubStringColored(searchword, total);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("searchword", etSearchWord.getText().toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The restored word is not trimmed before the search reruns.
        String word = savedInstanceState.getString("searchword");
        new SearchallBooks().execute(word);
    }

    /**
     * Checks whether the string contains only ASCII letters and digits "^[a-zA-Z0-9]*$"
     *
     * @param search {@link String} search string to check
     * @return true if the search string matches, false otherwise
     */
    public boolean isAlphaNumeric(String search) {

        // The pattern uses *, so an empty string also returns true; "ab c" returns false because
        // of the space.
        if (search.matches("^[a-zA-Z0-9]*$")) {
            return true;
        } else {
            return false;
        }
    }
        /**
     * Sticky header adapter showing the book name of each group of results
     */
    public class InitialHeaderAdapter implements StickyHeadersAdapter<InitialHeaderAdapter.ViewHolder> {

        /**
         * This is the mContent list at build time, which is why the decoration is rebuilt after
         * each search.
         */
        private List<Content> items;

        public InitialHeaderAdapter(List<Content> items) {
            this.items = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.author_row_header, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder headerViewHolder, int position) {
            Book book = null;
            // With no items nothing is bound, and the header keeps its inflated text.
            if (items.size() == 0) {

            } else {
                // The Book is loaded on every bind; if it is null, the header text is left
                // unchanged.
                book = BooksPersistor.getBook(items.get(position).getBookId());
            }

            if (book != null) {
                headerViewHolder.bookNameTv.setText(book.getName());

            }
        }

        @Override
        public long getHeaderId(int position) {
            // Rows that come one after another with the same book id share one header: for book
            // ids 7, 7, 9 the ids are 7, 7, 9, which gives two groups. Positions past the end of
            // the list use the position itself as the id.
            if (position < items.size()) {

                return items.get(position).getBookId();

            }
            return position;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView bookNameTv;

            public ViewHolder(View itemView) {
                super(itemView);
                bookNameTv = itemView.findViewById(R.id.letter_name);
            }

        }

    }


    private class SearchallBooks extends AsyncTask<String, String, String> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute.
         */
        ProgressDialog progressDialog;

        protected String doInBackground(String... words) {
            // Only the first argument is searched; results reach onPostExecute through the
            // activity fields, not the null return value.
            fetchSearchData(words[0]);
            return null;
        }

        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            if (initFirstTime) {
                changeList(mSearchData);
            } else {
                initList(mSearchData);
            }
        }

        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(
                    SearchAllContentActivity.this, "", getString(R.string.search)+"...");

        }

    }

    /**
     * One result row; stm is a CharSequence so the snippet's coloring from TextReformat is kept,
     * and ContentType holds the type id as text.
     */
    public static class SearchInAllBooks {

        String Title;
        CharSequence stm;
        String word;
        String ContentType;
        int bookID;
        int contentID;

        public String getTitle() {
            return Title;
        }

        public void setTitle(String title) {
            Title = title;
        }


        public CharSequence getStm() {
            return stm;
        }

        public void setStm(CharSequence name) {
            this.stm = name;
        }

        public String getWord() {
            return word;
        }

        public void setWord(String word) {
            this.word = word;
        }

        public String getContentType() {
            return ContentType;
        }

        public void setContentType(String contentType) {
            ContentType = contentType;
        }

        public int getBookID() {
            return bookID;
        }

        public void setBookID(int bookID) {
            this.bookID = bookID;
        }

        public int getContentID() {
            return contentID;
        }

        public void setContentID(int contentID) {
            this.contentID = contentID;
        }
    }
}
