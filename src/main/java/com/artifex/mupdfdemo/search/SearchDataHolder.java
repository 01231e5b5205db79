/*
 * Process-wide store of search state shared between the search screen and the rest of the app: the
 * last query, the result list, results grouped by page, and the result the user picked. get
 * creates an empty instance on first use. set replaces the whole state, and setting null makes the
 * next get start fresh.
 */
package com.artifex.mupdfdemo.search;

import android.graphics.RectF;

import java.util.HashMap;
import java.util.List;

public class SearchDataHolder {
    private static SearchDataHolder singleton;

    public String query;
    public HashMap<Integer, List<SearchTaskResult>> searchResultBoxes;
    public RectF[] minimumBoxesResult;
    public List<SearchTaskResult> results;

    public SearchTaskResult selectedSearchResult;

    public static void set(SearchDataHolder currentData) {
        singleton = currentData;
    }

    public static SearchDataHolder get() {
        if (singleton == null) {
            singleton = new SearchDataHolder();
        }

        return singleton;
    }

    /**
     * Returns null both when no per-page results have been stored and when the page has no entry.
     */
    public List<SearchTaskResult> getLatestSelectedBoxes(int pageNumber) {
        if (searchResultBoxes != null && searchResultBoxes.containsKey(pageNumber)) {
            return searchResultBoxes.get(pageNumber);
        }

        return null;
    }

    public void setSelectedSearchResult(SearchTaskResult selectedSearchResult) {
        this.selectedSearchResult = selectedSearchResult;
    }

    public SearchTaskResult getSelectedSearchResult() {
        return selectedSearchResult;
    }
}
