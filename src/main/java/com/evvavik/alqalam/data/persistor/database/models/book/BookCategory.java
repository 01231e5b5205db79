/*
 * Maps one row of the BooksCategories table, which ties a book id to a category id, and also
 * serves as the Gson model for that link in the books answer. Rows are read and written through
 * the DAO that getDao() shares.
 */
package com.evvavik.alqalam.data.persistor.database.models.book;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.newline.robo.robospice.db.DataBaseHelper;

/**
 * Links a book to a category. The book and category together form a unique combination in the
 * table; the books answer sends each link as {"bookId", "categoryId"}.
 */
@DatabaseTable(tableName = BookCategory.TABLE_BOOK_CATEGORY)
public class BookCategory {

    public static final String TABLE_BOOK_CATEGORY = "BooksCategories";
    public static final String COLUMN_BOOK_ID = "book_id";
    public static final String COLUMN_CATEGORY_ID = "category_id";
    public static final String JSON_BOOK_ID = "bookId";
    public static final String JSON_CATEGORY_ID = "categoryId";

    private static volatile Dao<BookCategory, Integer> sDao;

    @DatabaseField(columnName = "id", generatedId = true)
    private int id;

    /**
     * ORMLite turns uniqueCombo into a unique constraint over both columns only when it creates
     * the table itself.
     */
    @DatabaseField(uniqueCombo = true, columnName = COLUMN_BOOK_ID)
    @SerializedName(JSON_BOOK_ID)
    private Integer bookId;

    /**
     * This is an int, unlike bookId, so when Gson reads a link with no categoryId it stays 0,
     * while a missing bookId stays null.
     */
    @DatabaseField(uniqueCombo = true, columnName = COLUMN_CATEGORY_ID)
    @SerializedName(JSON_CATEGORY_ID)
    private int categoryId;

    public BookCategory() {
    }

    public BookCategory(Integer bookId, int categoryId) {
        this.bookId = bookId;
        this.categoryId = categoryId;
    }

    /**
     * Double-checked locking: because the field is volatile, later calls can skip the lock and
     * still see a fully built Dao. If getDao throws, sDao stays null and the next call tries
     * again.
     */
    public static Dao<BookCategory, Integer> getDao() throws Exception {
        if (sDao == null) {
            synchronized (BookCategory.class) {
                if (sDao == null) {
                    sDao = DataBaseHelper.getDefaultInstance().getDao(BookCategory.class);
                }
            }
        }
        return sDao;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getBookId() {
        return bookId;
    }

    public int getCategoryId() {
        return categoryId;
    }
}
