/*
 * Declares the schema of the three tables, and the table and column names that BookDatabaseManager
 * imports statically. SQLiteOpenHelper calls onCreate when the database file is first opened and
 * onUpgrade when the stored version is lower than DATABASE_VERSION. init keeps the application
 * context rather than the caller's context.
 */
package com.artifex.mupdfdemo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The viewer's database: bookmarks, notes and the ligature page index of every PDF book, each row
 * keyed by the book id. BaseApplication initialises it once per process.
 */
public class PdfDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "pdf_books.db";
    /**
     * Raising this runs onUpgrade on the next open, which deletes every stored bookmark, note and
     * ligature index.
     */
    private static final int DATABASE_VERSION = 1;

    static final String TABLE_BOOKMARKS = "bookmarks";
    static final String TABLE_NOTES = "notes";
    static final String TABLE_LIGATURES = "ligatures";

    static final String COLUMN_ID = "_id";
    static final String COLUMN_BOOK_ID = "book_id";
    static final String COLUMN_PAGE = "page";
    static final String COLUMN_TEXT = "text";
    static final String COLUMN_LEFT = "selected_left";
    static final String COLUMN_TOP = "selected_top";
    static final String COLUMN_RIGHT = "selected_right";
    static final String COLUMN_BOTTOM = "selected_bottom";
    static final String COLUMN_LIGATURE = "ligature";
    static final String COLUMN_PAGES = "pages";

    private static PdfDatabaseHelper singleton;

    /**
     * Each call replaces the helper; isDatabaseInitialized lets callers skip a second init.
     */
    public static void init(Context context) {
        singleton = new PdfDatabaseHelper(context.getApplicationContext());
    }

    public static boolean isDatabaseInitialized() {
        return singleton != null;
    }

    public static PdfDatabaseHelper instance() {
        return singleton;
    }

    private PdfDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key allows one bookmark per page per book, which addBookmark's
        // CONFLICT_IGNORE relies on.
        db.execSQL("CREATE TABLE " + TABLE_BOOKMARKS + " ("
                + COLUMN_BOOK_ID + " INTEGER NOT NULL, "
                + COLUMN_PAGE + " INTEGER NOT NULL, "
                + "PRIMARY KEY (" + COLUMN_BOOK_ID + ", " + COLUMN_PAGE + "))");
        db.execSQL("CREATE TABLE " + TABLE_NOTES + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_BOOK_ID + " INTEGER NOT NULL, "
                + COLUMN_PAGE + " INTEGER NOT NULL, "
                + COLUMN_TEXT + " TEXT, "
                + COLUMN_LEFT + " REAL, "
                + COLUMN_TOP + " REAL, "
                + COLUMN_RIGHT + " REAL, "
                + COLUMN_BOTTOM + " REAL)");
        // UNIQUE (book_id, ligature) keeps one row per ligature per book; saveLigature's
        // CONFLICT_REPLACE resolves against it.
        db.execSQL("CREATE TABLE " + TABLE_LIGATURES + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_BOOK_ID + " INTEGER NOT NULL, "
                + COLUMN_LIGATURE + " TEXT NOT NULL, "
                + COLUMN_PAGES + " TEXT NOT NULL, "
                + "UNIQUE (" + COLUMN_BOOK_ID + ", " + COLUMN_LIGATURE + "))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration is done: all three tables and their rows are dropped, then recreated empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKMARKS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LIGATURES);
        onCreate(db);
    }
}
