/*
 * Declares the names and value types of stored settings that the application reads and writes
 * through sMyPrefs accessors of the same names.
 */
package com.evvavik.alqalam.business.app;

public interface MyPrefs {

    String pdf();

    boolean isShelfList();

    int fontSizeDp();

    String fontName();

    String favoriteIds();

    String getSelectedLanguage();

    boolean isBooksRetrieved();

    boolean firstInstall();

    boolean isDbCopiedSuccessfully();

    float screenBrith();
}
