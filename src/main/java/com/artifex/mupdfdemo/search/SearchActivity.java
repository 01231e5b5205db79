/*
 * Runs a text search over the open PDF and shows the matches in a list, returning the one the user
 * taps. The first search starts a background thread that builds the text and ligature indexes
 * behind a blocking dialog and then runs the search. Later searches go straight to the SearchTask,
 * whose completion hook refills the adapter. The query, earlier results and the chosen result are
 * shared with other screens through the SearchDataHolder singleton, and the list's scroll position
 * is kept in a static field between instances.
 */
package com.artifex.mupdfdemo.search;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.artifex.mupdfdemo.BaseCompatActivity;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.PDFTextHolder;
import com.artifex.mupdfdemo.R;
import com.artifex.mupdfdemo.SearchTask;
import com.artifex.mupdfdemo.ligatures.LigatureIndexer;
import com.artifex.mupdfdemo.managers.LanguageManager;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchActivity extends BaseCompatActivity implements MaterialSearchView.OnQueryTextListener, MaterialSearchView.SearchViewListener {
    /**
     * Maximum query length, enforced only while the language manager reports a right-to-left
     * language.
     */
    private static final int RTL_QUERY_LIMIT = 500;
    public static final String AUTO_SUBMIT_KEY = "auto_submit";

    /**
     * Static so the scroll position saved in onPause outlives this instance and is restored when
     * the next one builds its list.
     */
    private static int lastPosition;

    private boolean isAutoSubmit;
    /**
     * Stays non-null once indexing has started, which is how later searches know to skip indexing;
     * it is reset to null only when indexing fails.
     */
    private Thread indexingThread;
    private ProgressDialog indexingProgressDialog;
    private SearchTask mSearchTask;
    private String query;

    private MaterialSearchView searchView;
    private MuPDFCore core;
    private LinearLayoutManager mLayoutManager;
    private List<SearchTaskResult> results;

    private RecyclerView resultsRecyclerView;
    private ResultsAdapter resultsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        Intent intent = getIntent();
        if (intent != null) {
            core = (MuPDFCore) intent.getSerializableExtra("core");
            isAutoSubmit = intent.getBooleanExtra(AUTO_SUBMIT_KEY, false);
        }

        initComponents();
        initSearchTask();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (isAutoSubmit) {
            // Runs on every start, not only the first, so coming back to the screen repeats the
            // search for the query stored in the shared holder.
            processBackgroundSearch(SearchDataHolder.get().query);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        switchToEnglishLocale();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saved here and read back in initResultsRecyclerView when the activity is next created.
        lastPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        processBackgroundSearch(query);

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        String validatedQuery = validateQueryLength(newText);
        // The query is rewritten only when it was cut short, so an accepted query is not set back
        // into the view.
        if (!validatedQuery.equals(newText)) {
            searchView.setQuery(validatedQuery, false);
        }

        return true;
    }

    @Override
    public void onSearchViewShown() {

    }

    @Override
    public void onSearchViewClosed() {
        // Closing the search bar leaves the screen without setting a result.
        finish();
    }

    private void showProgressDialog() {
        indexingProgressDialog = new ProgressDialog(this);

        indexingProgressDialog.setMessage(getString(R.string.indexing));
        // Not cancelable, so the user cannot interact until the indexing thread dismisses it.
        indexingProgressDialog.setCancelable(false);
        indexingProgressDialog.show();
    }

    private void dismissProgressDialog() {
        indexingProgressDialog.dismiss();
    }

    private void initSearchTask() {
        mSearchTask = new SearchTask(this, core) {
            @Override
            protected void onCompleteSearchFound(String searchQuery, List<SearchTaskResult> result) {
                // Relays the search task's finished results into the list.
                notifyResult(searchQuery, result);
            }
        };
    }

    private void processBackgroundSearch(final String query) {
        // A null thread means no indexing has run yet, or the last attempt failed, so indexing is
        // done first and the search waits for it.
        if (indexingThread == null) {
            showProgressDialog();

            indexingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Both indexes are built off the main thread, text first, then ligatures;
                        // the search only starts after both return.
                        PDFTextHolder.init(core);
                        LigatureIndexer.init();

                        // Dialog and list changes must run on the UI thread, so the result is
                        // posted back to it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                processSearch(query);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The dialog goes, and the next search indexes again.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                indexingThread = null;
                            }
                        });
                    }
                }
            });

            indexingThread.start();
        } else {
            processSearch(query);
        }
    }

    private void switchToEnglishLocale() {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // Sets the configuration locale on every resume, whatever locale the device uses.
        config.locale = new Locale("en_US".toLowerCase());

        resources.updateConfiguration(config, metrics);
    }

    private void notifyResult(String searchQuery, List<SearchTaskResult> result) {
        query = searchQuery;
        results = result;
        resultsAdapter.setData(result);
        resultsAdapter.notifyDataSetChanged();

        // Each new result set is shown from the top, whatever was scrolled to before.
        mLayoutManager.scrollToPosition(0);
    }

    private void initComponents() {
        initSearchView();
        initResultsRecyclerView();

        Toolbar toolbar = findViewById(R.id.toolbar_pdf);
        setSupportActionBar(toolbar);
    }

    private void initResultsRecyclerView() {
        results = new ArrayList<>();

        resultsRecyclerView = findViewById(R.id.recycler_results);

        // Results kept in the shared holder are shown at once, before any new search completes.
        if (SearchDataHolder.get().results != null) {
            results = SearchDataHolder.get().results;
        }

        resultsAdapter = new ResultsAdapter(results);

        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        resultsRecyclerView.setLayoutManager(mLayoutManager);

        // Restores the position saved in onPause; on the very first creation the static field is
        // still 0.
        mLayoutManager.scrollToPosition(lastPosition);
        resultsRecyclerView.setAdapter(resultsAdapter);
    }

    private void initSearchView() {
        searchView = findViewById(R.id.search_view);

        searchView.setHint(getString(R.string.search));
        searchView.showSearch(false);
        searchView.setVoiceSearch(false);
        searchView.setOnQueryTextListener(this);
        searchView.setOnSearchViewListener(this);

        query = SearchDataHolder.get().query;
        if (query != null) {
            searchView.setQuery(query, false);
        }
    }

    private void processSearch(String searchQuery) {
        // An empty query does not run the task; it just clears the list.
        if (!"".equals(searchQuery)) {
            mSearchTask.go(searchQuery);
        } else {
            results = new ArrayList<>();
            notifyResult(searchQuery, results);
        }
    }

    private String validateQueryLength(String query) {
        if (!isValidQuery(query)) {
            // Cuts the text to its first 500 characters and warns the user with a toast.
            query = query.substring(0, RTL_QUERY_LIMIT);
            Toast.makeText(this, getString(R.string.query_search_limit), Toast.LENGTH_LONG).show();
        }

        return query;
    }

    private boolean isValidQuery(String query) {
        // Any length is allowed for left-to-right languages; for right-to-left ones, at most
        // RTL_QUERY_LIMIT characters.
        return !LanguageManager.instance().isRTL() || query.length() <= RTL_QUERY_LIMIT;
    }

    private void onResultSelected(SearchTaskResult item) {
        saveSelectedResult(item);
        // The intent carries no extras; the selection is passed through SearchDataHolder instead.
        setResult(RESULT_OK, new Intent());

        finish();
    }

    private void saveSelectedResult(SearchTaskResult selectedSearchResult) {
        if (selectedSearchResult != null) {
            SearchDataHolder.get().selectedSearchResult = selectedSearchResult;
        }
    }

    /**
     * Lists each result as its surrounding text with the match in bold, plus a 1-based page
     * number. One click listener serves every row.
     */
    private class ResultsAdapter extends RecyclerView.Adapter<ResultsAdapter.ResultsHolder> implements View.OnClickListener {
        private List<SearchTaskResult> searchResults;

        public ResultsAdapter(List<SearchTaskResult> results) {
            this.searchResults = results;
        }

        @NonNull
        @Override
        public ResultsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, parent, false);
            view.setOnClickListener(this);

            return new ResultsHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ResultsHolder holder, int position) {
            SearchTaskResult searchTaskResult = searchResults.get(position);
            SpannableString spannableContent = getSpannableWrappingText(position);

            holder.contentTextView.setText(spannableContent);
            holder.pageNumberTextView.setText(getPageNumber(searchTaskResult.pageNumber));
        }

        private String getPageNumber(int pageNumber) {
            // Pages are stored zero-based, so page 0 shows as "1".
            return String.valueOf(pageNumber + 1);
        }

        private SpannableString getSpannableWrappingText(int position) {
            SearchTaskResult searchResult = searchResults.get(position);
            String txt = searchResult.txt;
            String wrappingText = searchResult.wrappingText;

            // The whole context string is shown, and only the match within it is made bold.
            SpannableString result = new SpannableString(wrappingText);
            StyleSpan highlight = new StyleSpan(Typeface.BOLD);

            int startIndex = getStartIndex(position, txt, wrappingText);
            if (startIndex >= 0) {
                // The span length uses the full match text even when getStartIndex searched only
                // for its first word; it is capped at the end of the context string.
                int endIndex = Math.min(startIndex + txt.length(), wrappingText.length());

                endIndex = Math.max(endIndex, endIndex < startIndex ? endIndex : startIndex);

                result.setSpan(highlight, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            return result;
        }

        private int getStartIndex(int position, String txt, String wrappingText) {
            // A match longer than its context cannot appear whole in it, so only the first
            // space-separated word is searched for.
            if (txt.length() > wrappingText.length()) {
                txt = getFirstWord(wrappingText, txt);
            }

            int occurrenceIndex = getOccurrenceIndex(position);
            // The search ignores case. With context "the cat and the cat" and match "cat", the
            // first hit is at 4; an occurrence index of 1 moves the loop on to 16. If there are
            // fewer occurrences than the index asks for, the result is -1 and nothing is
            // highlighted.
            int startIndex = wrappingText.toLowerCase().indexOf(txt.toLowerCase());
            int count = occurrenceIndex;

            while (startIndex >= 0 && count > 0) {
                startIndex = wrappingText.toLowerCase().indexOf(txt.toLowerCase(), startIndex + 1);
                count--;
            }

            return startIndex;
        }

        private String getFirstWord(String wrappingText, String txt) {
            String[] txtWords = txt.split(" ");

            return txtWords[0];
        }

        /**
         Counts the earlier results on the same page that have the same text and the same wrapping text,
         so that the matching occurrence inside the wrapping text can be highlighted.
         */
        private int getOccurrenceIndex(int currentPosition) {
            String wrappingText = searchResults.get(currentPosition).wrappingText;
            String matchText = searchResults.get(currentPosition).txt;
            int pageNumberIndex = searchResults.get(currentPosition).pageNumber;

            int occurrenceIndex = 0;

            if (currentPosition > 0 && wrappingText != null) {
                int startIndex = currentPosition - 1;

                // Scans every earlier row, not just adjacent ones, so equal results spread across
                // the list still count.
                for (int i = startIndex; i >= 0; i--) {
                    String neighbourWrappingText = searchResults.get(i).wrappingText;
                    String neighbourMatchText = searchResults.get(i).txt;
                    int pageNumberNeighbourIndex = searchResults.get(i).pageNumber;

                    if (wrappingText.equals(neighbourWrappingText) && neighbourMatchText.equals(matchText)
                            && pageNumberIndex == pageNumberNeighbourIndex) {
                        occurrenceIndex++;
                    }
                }
            }

            return occurrenceIndex;
        }

        @Override
        public int getItemCount() {
            return searchResults.size();
        }

        @Override
        public void onClick(View v) {
            // A view that is being removed has no layout position, so the click is ignored.
            int index = resultsRecyclerView.getChildLayoutPosition(v);
            if (index == RecyclerView.NO_POSITION) {
                return;
            }
            SearchTaskResult item = searchResults.get(index);

            onResultSelected(item);
        }

        public class ResultsHolder extends RecyclerView.ViewHolder {
            public TextView contentTextView;
            public TextView pageNumberTextView;

            public ResultsHolder(@NonNull View itemView) {
                super(itemView);

                contentTextView = itemView.findViewById(R.id.text_content);
                pageNumberTextView = itemView.findViewById(R.id.text_page_number);
            }
        }

        public void setData(List<SearchTaskResult> data) {
            // Only swaps the list reference; the caller must call notifyDataSetChanged afterwards.
            this.searchResults = data;
        }
    }
}
