/*
 * An immutable value that BookDatabaseManager builds either from a fresh insert or from a stored
 * notes row; the id is that row's _id.
 */
package com.artifex.mupdfdemo.database;

/**
 * A note on an area of a page; the area is in page coordinates (points at scale 1, origin top-left).
 */
public class NoteAnnotationModel extends BaseModel {
    /**
     * 0-based, as stored in the page column.
     */
    private final int pageNumber;
    private final String text;
    /**
     * The four edges come from the RectF passed to addNote and are read back from REAL columns, so
     * they stay floats without rounding to pixels.
     */
    private final float selectedLeft;
    private final float selectedTop;
    private final float selectedRight;
    private final float selectedBottom;

    public NoteAnnotationModel(long id, int pageNumber, String text,
                               float selectedLeft, float selectedTop, float selectedRight, float selectedBottom) {
        this.id = id;
        this.pageNumber = pageNumber;
        this.text = text;
        this.selectedLeft = selectedLeft;
        this.selectedTop = selectedTop;
        this.selectedRight = selectedRight;
        this.selectedBottom = selectedBottom;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public String getText() {
        return text;
    }

    public float getSelectedLeft() {
        return selectedLeft;
    }

    public float getSelectedTop() {
        return selectedTop;
    }

    public float getSelectedRight() {
        return selectedRight;
    }

    public float getSelectedBottom() {
        return selectedBottom;
    }
}
