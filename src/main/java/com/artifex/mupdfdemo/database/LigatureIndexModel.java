package com.artifex.mupdfdemo.database;

import java.util.ArrayList;

/**
 * The pages of a book that contain one ligature.
 */
public class LigatureIndexModel extends BaseModel {
    private final String ligatureText;
    private final ArrayList<Integer> pagesIndices;

    public LigatureIndexModel(long id, String ligatureText, ArrayList<Integer> pagesIndices) {
        this.id = id;
        this.ligatureText = ligatureText;
        this.pagesIndices = pagesIndices;
    }

    /**
     * The ligature as text (one character).
     */
    public String getLigatureText() {
        return ligatureText;
    }

    /**
     * 0-based page numbers.
     */
    public ArrayList<Integer> getPagesIndices() {
        return pagesIndices;
    }
}
