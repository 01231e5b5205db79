package com.newline.recycleview;

/**
 * Implemented by the root view of a {@link ReadyListView} row layout: the list hands it the item
 * of each position it shows.
 */
public interface ViewBinder {

    void bindViews(Object item, int position);
}
