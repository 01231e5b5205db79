package com.evvavik.alqalam.ui.modules.activities.home;

/**
 * Filters and sort orders of a book shelf, driven by the host's tabs and sort controls.
 */
public interface TabsCallback {

    void showAllBooks();

    void showTextBooks();

    void showDownloadedBooks();

    void showFavoriteBooks();

    void sortNewest();

    void sortOldest();

    void sortAlpha();
}
