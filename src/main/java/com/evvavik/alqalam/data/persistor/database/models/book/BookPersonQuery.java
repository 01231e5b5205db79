/*
 * Upserts book-person link rows and fetches them by book, through BookPerson's shared DAO. update
 * runs the list inside one ORMLite batch call. For each link it looks for a stored row with the
 * same book and person, creates one when none is found, and otherwise copies that row's id onto
 * the incoming object before updating. Errors are logged and reported as false or null.
 */
package com.evvavik.alqalam.data.persistor.database.models.book;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Book person query class
 */
public class BookPersonQuery {

	private static final String TAG = BookPersonQuery.class.getSimpleName();

	protected static boolean update(final List<BookPerson> bookPersonList) {
		try {
			final Dao<BookPerson, Integer> dao = BookPerson.getDao();
			dao.callBatchTasks(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					for (BookPerson bookPerson : bookPersonList) {
						// The lookup matches book and person only, so an incoming link replaces
						// the stored row for that pair even when the role differs. A null bookId
						// throws on unboxing, which ends the batch and makes update return false.
						BookPerson oldBookPerson = getBookPerson(bookPerson.getBookId(), bookPerson.getPersonId());
						if (oldBookPerson == null) {
							dao.create(bookPerson);
						} else {
							bookPerson.setId(oldBookPerson.getId());
							dao.update(bookPerson);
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

	protected static BookPerson getBookPerson(int bookID, int personID) {
		try {
			Dao<BookPerson, Integer> dao = BookPerson.getDao();
			QueryBuilder<BookPerson, Integer> queryBuilder = dao
					.queryBuilder();
			queryBuilder.where().eq(BookPerson.COLUMN_BOOK_ID, bookID).and()
					.eq(BookPerson.COLUMN_PERSON_ID, personID).query();
			return queryBuilder.queryForFirst();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return null;
		}
	}

	protected static BookPerson getBookPerson(int bookID) {
		try {
			Dao<BookPerson, Integer> dao = BookPerson.getDao();
			QueryBuilder<BookPerson, Integer> queryBuilder = dao
					.queryBuilder();
			queryBuilder.where().eq(BookPerson.COLUMN_BOOK_ID, bookID).query();
			return queryBuilder.queryForFirst();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return null;
		}
	}
}
