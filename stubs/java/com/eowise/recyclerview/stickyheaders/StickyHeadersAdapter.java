/*
 * STAND-IN written for this project for com.eowise:recyclerview-stickyheaders: the served 0.5.2 is
 * built on the old support-library RecyclerView and cannot decorate an androidx one. Only the
 * members SearchAllContentActivity uses.
 */
package com.eowise.recyclerview.stickyheaders;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Makes the header views of a list: rows with the same header id form a group with one header.
 */
public interface StickyHeadersAdapter<T extends RecyclerView.ViewHolder> {

    T onCreateViewHolder(ViewGroup parent);

    /**
     * @param position adapter position of the first row of the header's group
     */
    void onBindViewHolder(T headerViewHolder, int position);

    long getHeaderId(int position);
}
