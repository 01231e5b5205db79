/*
 * Upserts book-category link rows and fetches them by book, through the DAO that BookCategory
 * provides. update walks the list inside one ORMLite batch call and, for each link, asks
 * getBookCategory(bookId, categoryId) whether a row already exists. If none does, it creates the
 * row; otherwise it copies the stored id onto the incoming object and updates. Each method catches
 * its own exceptions, logs them and signals failure by returning false or null.
 */
package com.evvavik.alqalam.data.persistor.database.models.book;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Book category query class
 */
public class BookCategoryQuery {

	private static final String TAG = BookCategoryQuery.class.getSimpleName();

	protected static boolean update(final List<BookCategory> bookCategoryList) {
		try {
			final Dao<BookCategory, Integer> dao = BookCategory.getDao();
			dao.callBatchTasks(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					for (BookCategory bookCategory : bookCategoryList) {
						BookCategory oldBookCategory = getBookCategory(bookCategory.getBookId(), bookCategory.getCategoryId());
						if (oldBookCategory == null) {
							dao.create(bookCategory);
						} else {
							// Copying the old row's id makes dao.update rewrite that row rather
							// than whatever id the incoming object carried. A lookup that fails
							// returns null, so that link goes to create instead.
							bookCategory.setId(oldBookCategory.getId());
							dao.update(bookCategory);
						}
					}
					return true;
				}
			});
			return true;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return false;
		}
	}

    protected static BookCategory getBookCategory(int bookID, int categoryID) {
        try {
            Dao<BookCategory, Integer> dao = BookCategory.getDao();
            QueryBuilder<BookCategory, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq(BookCategory.COLUMN_BOOK_ID, bookID).and()
                    .eq(BookCategory.COLUMN_CATEGORY_ID, categoryID).query();
            return queryBuilder.queryForFirst();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Returns one link for the book, or null when none exists or the query fails; if a book has
     * several links, no ordering decides which one comes back.
     */
    protected static BookCategory getBookCategory(int bookID) {
        try {
            Dao<BookCategory, Integer> dao = BookCategory.getDao();
            QueryBuilder<BookCategory, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq(BookCategory.COLUMN_BOOK_ID, bookID).query();
            return queryBuilder.queryForFirst();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }
}
