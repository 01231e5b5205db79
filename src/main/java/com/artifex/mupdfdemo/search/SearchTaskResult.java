package com.artifex.mupdfdemo.search;

import android.graphics.RectF;

/**
 * One occurrence of a search query in the PDF.
 */
public class SearchTaskResult {
    /**
     * The matched text as the page writes it.
     */
    public String txt;
    /**
     * The whole line (or lines) holding the match; it contains txt.
     */
    public String wrappingText;
    /**
     * 0-based.
     */
    public int pageNumber;
    /**
     * The match's boxes in page coordinates (points, origin top-left), one per line it spans.
     */
    public RectF[] searchBoxes;

    public SearchTaskResult(String txt, String wrappingText, int pageNumber, RectF[] searchBoxes) {
        this.txt = txt;
        this.wrappingText = wrappingText;
        this.pageNumber = pageNumber;
        this.searchBoxes = searchBoxes;
    }
}
