/*
 * Each method fetches the writable database from PdfDatabaseHelper.instance() on every call, so
 * PdfDatabaseHelper.init must run before any of them, and init(bookId) must run before instance()
 * is used, since instance() returns null until then. Every query, insert and delete adds the bound
 * book id as its first condition or value. Cursors are closed by try-with-resources. A ligature's
 * page list is stored as one comma-joined text column and parsed back into integers on load.
 */
package com.artifex.mupdfdemo.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.RectF;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import static com.artifex.mupdfdemo.database.PdfDatabaseHelper.COLUMN_BOOK_ID;
import static com.artifex.mupdfdemo.database.PdfDatabaseHelper.COLUMN_BOTTOM;
import static com.artifex.mupdfdemo.database.PdfDatabaseHelper.COLUMN_ID;
import static com.artifex.mupdfdemo.database.PdfDatabaseHelper.COLUMN_LEFT;
import static com.artifex.mupdfdemo.database.PdfDatabaseHelper.COLUMN_LIGATURE;
import static com.artifex.mupdfdemo.database.PdfDatabaseHelper.COLUMN_PAGE;
import static com.artifex.mupdfdemo.database.PdfDatabaseHelper.COLUMN_PAGES;
import static com.artifex.mupdfdemo.database.PdfDatabaseHelper.COLUMN_RIGHT;
import static com.artifex.mupdfdemo.database.PdfDatabaseHelper.COLUMN_TEXT;
import static com.artifex.mupdfdemo.database.PdfDatabaseHelper.COLUMN_TOP;
import static com.artifex.mupdfdemo.database.PdfDatabaseHelper.TABLE_BOOKMARKS;
import static com.artifex.mupdfdemo.database.PdfDatabaseHelper.TABLE_LIGATURES;
import static com.artifex.mupdfdemo.database.PdfDatabaseHelper.TABLE_NOTES;

/**
 * Bookmarks, notes and ligature pages of the open book. MuPDFActivity binds instance() to the
 * book it opens with init(bookId); every method then works on that book's rows. Pages are 0-based.
 */
public class BookDatabaseManager {
    /**
     * Each init call replaces this with a manager for the new book; managers obtained earlier keep
     * their old book id.
     */
    private static BookDatabaseManager singleton;

    /**
     * args() puts this id first in every selection, so rows of other books are never read or
     * changed.
     */
    private final int bookId;

    public static void init(int bookId) {
        singleton = new BookDatabaseManager(bookId);
    }

    public static BookDatabaseManager instance() {
        return singleton;
    }

    private BookDatabaseManager(int bookId) {
        this.bookId = bookId;
    }

    // Bookmarks

    /**
     * Bookmarked pages in ascending order.
     */
    public List<Integer> getBookmarkPageNumbers() {
        List<Integer> pages = new ArrayList<>();
        // The ORDER BY gives the ascending order; rows are filtered to this book only.
        try (Cursor cursor = db().query(TABLE_BOOKMARKS, new String[]{COLUMN_PAGE},
                COLUMN_BOOK_ID + " = ?", args(), null, null, COLUMN_PAGE + " ASC")) {
            while (cursor.moveToNext()) {
                pages.add(cursor.getInt(0));
            }
        }
        return pages;
    }

    public boolean isBookmarkExist(int pageNumber) {
        try (Cursor cursor = db().query(TABLE_BOOKMARKS, new String[]{COLUMN_PAGE},
                COLUMN_BOOK_ID + " = ? AND " + COLUMN_PAGE + " = ?", args(pageNumber),
                null, null, null)) {
            // moveToFirst is true when at least one row exists; the (book_id, page) primary key
            // allows at most one.
            return cursor.moveToFirst();
        }
    }

    public void addBookmark(int pageNumber) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_BOOK_ID, bookId);
        values.put(COLUMN_PAGE, pageNumber);
        // The bookmarks primary key is (book_id, page), so CONFLICT_IGNORE makes bookmarking an
        // already bookmarked page a silent no-op instead of an error.
        db().insertWithOnConflict(TABLE_BOOKMARKS, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void removeBookmark(int pageNumber) {
        // Removing a page that has no bookmark deletes nothing and does not fail.
        db().delete(TABLE_BOOKMARKS, COLUMN_BOOK_ID + " = ? AND " + COLUMN_PAGE + " = ?", args(pageNumber));
    }

    // Notes

    /**
     * Stores a note on an area of a page (page coordinates).
     */
    public NoteAnnotationModel addNote(int pageNumber, String text, RectF area) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_BOOK_ID, bookId);
        values.put(COLUMN_PAGE, pageNumber);
        values.put(COLUMN_TEXT, text);
        values.put(COLUMN_LEFT, area.left);
        values.put(COLUMN_TOP, area.top);
        values.put(COLUMN_RIGHT, area.right);
        values.put(COLUMN_BOTTOM, area.bottom);
        // insertOrThrow throws on failure instead of returning -1, so the returned model always
        // carries a real autoincrement row id.
        long id = db().insertOrThrow(TABLE_NOTES, null, values);
        return new NoteAnnotationModel(id, pageNumber, text, area.left, area.top, area.right, area.bottom);
    }

    /**
     * The notes of a page, oldest first.
     */
    public List<NoteAnnotationModel> getNotes(int pageNumber) {
        List<NoteAnnotationModel> notes = new ArrayList<>();
        // The _id column is AUTOINCREMENT, so ascending _id is insertion order.
        try (Cursor cursor = db().query(TABLE_NOTES,
                new String[]{COLUMN_ID, COLUMN_PAGE, COLUMN_TEXT, COLUMN_LEFT, COLUMN_TOP, COLUMN_RIGHT, COLUMN_BOTTOM},
                COLUMN_BOOK_ID + " = ? AND " + COLUMN_PAGE + " = ?", args(pageNumber),
                null, null, COLUMN_ID + " ASC")) {
            while (cursor.moveToNext()) {
                notes.add(new NoteAnnotationModel(cursor.getLong(0), cursor.getInt(1), cursor.getString(2),
                        cursor.getFloat(3), cursor.getFloat(4), cursor.getFloat(5), cursor.getFloat(6)));
            }
        }
        return notes;
    }

    public void removeNote(NoteAnnotationModel note) {
        // The note is matched by its row id and by this book, so a model from another book deletes
        // nothing.
        db().delete(TABLE_NOTES, COLUMN_ID + " = ? AND " + COLUMN_BOOK_ID + " = ?",
                new String[]{String.valueOf(note.getId()), String.valueOf(bookId)});
    }

    // Ligature index

    /**
     * Stores (or replaces) the pages a ligature occurs on; an empty list is stored too, so that
     * the ligature counts as indexed.
     */
    public void saveLigature(String ligatureText, ArrayList<Integer> pageNumbers) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_BOOK_ID, bookId);
        values.put(COLUMN_LIGATURE, ligatureText);
        // TextUtils.join turns [3, 17] into "3,17" and an empty list into "", which still
        // satisfies the NOT NULL column.
        values.put(COLUMN_PAGES, TextUtils.join(",", pageNumbers));
        // CONFLICT_REPLACE resolves against UNIQUE (book_id, ligature): the old row is deleted and
        // a new one inserted, so a re-saved ligature gets a new _id.
        db().insertWithOnConflict(TABLE_LIGATURES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Every ligature stored for the book, as LigatureIndexModel; an empty list when none is.
     */
    public List<BaseModel> loadAllLigatures() {
        List<BaseModel> ligatures = new ArrayList<>();
        try (Cursor cursor = db().query(TABLE_LIGATURES, new String[]{COLUMN_ID, COLUMN_LIGATURE, COLUMN_PAGES},
                COLUMN_BOOK_ID + " = ?", args(), null, null, COLUMN_ID + " ASC")) {
            while (cursor.moveToNext()) {
                ArrayList<Integer> pages = new ArrayList<>();
                // TextUtils.split returns an empty array for "", so an empty stored list loads as
                // an empty list; "3,17" loads as [3, 17].
                for (String page : TextUtils.split(cursor.getString(2), ",")) {
                    pages.add(Integer.parseInt(page));
                }
                ligatures.add(new LigatureIndexModel(cursor.getLong(0), cursor.getString(1), pages));
            }
        }
        return ligatures;
    }

    private SQLiteDatabase db() {
        // SQLiteOpenHelper opens the file on the first call (creating the tables through onCreate
        // if needed) and reuses it afterwards.
        return PdfDatabaseHelper.instance().getWritableDatabase();
    }

    /**
     * With bookId 12, args() gives ["12"] and args(5) gives ["12", "5"], matching the order of the
     * "book_id = ? AND page = ?" placeholders.
     */
    private String[] args(int... pageNumber) {
        String[] args = new String[1 + pageNumber.length];
        args[0] = String.valueOf(bookId);
        for (int i = 0; i < pageNumber.length; i++) {
            args[i + 1] = String.valueOf(pageNumber[i]);
        }
        return args;
    }
}
