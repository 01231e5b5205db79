/*
 * STAND-IN written for this project for com.eowise:recyclerview-stickyheaders: the served 0.5.2 is
 * built on the old support-library RecyclerView and cannot decorate an androidx one. Only the
 * members SearchAllContentActivity uses.
 */
package com.eowise.recyclerview.stickyheaders;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Builds the decoration that draws the headers of a list.
 */
public class StickyHeadersBuilder {

    private RecyclerView.Adapter<?> mAdapter;
    private RecyclerView mRecyclerView;
    private StickyHeadersAdapter<?> mHeadersAdapter;
    private boolean mOverlay;

    /**
     * The list's adapter: its changes make the headers rebuild.
     */
    public StickyHeadersBuilder setAdapter(RecyclerView.Adapter<?> adapter) {
        mAdapter = adapter;
        return this;
    }

    public StickyHeadersBuilder setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        return this;
    }

    /**
     * @param overlay true: headers are drawn over the rows; false: the first row of each group is
     *                moved down to make room for its header
     */
    public StickyHeadersBuilder setStickyHeadersAdapter(StickyHeadersAdapter<?> headersAdapter, boolean overlay) {
        mHeadersAdapter = headersAdapter;
        mOverlay = overlay;
        return this;
    }

    public StickyHeadersItemDecoration build() {
        if (mAdapter == null || mRecyclerView == null || mHeadersAdapter == null) {
            throw new IllegalStateException("adapter, recycler view and sticky headers adapter are required");
        }
        return new StickyHeadersItemDecoration(mAdapter, mRecyclerView, mHeadersAdapter, mOverlay);
    }
}
