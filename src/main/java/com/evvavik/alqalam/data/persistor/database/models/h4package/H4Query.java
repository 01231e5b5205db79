/*
 * Reads, writes and deletes H4 rows through the ORMLite DAO from H4.getDao(), and each webId
 * lookup also requires typeId to equal H4.TYPE_ID. Writes go through createOrUpdate: a count from
 * isExists picks between an in-place column update and an insert. Each protected method catches
 * any exception, logs it, and does nothing or returns null or false.
 */
package com.evvavik.alqalam.data.persistor.database.models.h4package;

import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.evvavik.alqalam.data.persistor.database.models.H4;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class H4Query {

	private static final String TAG = H4Query.class.getCanonicalName();

	protected static void update(H4 h4) {
		try {
			Dao dao = H4.getDao();
			createOrUpdate(h4, dao);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * All items run inside one callBatchTasks call. An exception from any item ends the loop, is
	 * logged and yields false; null items are skipped.
	 */
	protected static boolean update(final List<H4> h4List) {
		try {
			final Dao dao = H4.getDao();
			dao.callBatchTasks(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					for (H4 h4 : h4List) {
						H4Query.createOrUpdate(h4, dao);
					}
					return true;
				}
			});
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return false;
		}
		return true;
	}

	protected static H4 getH4(int h4Id) {
		try {
			Dao dao = H4.getDao();
			QueryBuilder queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("webId", h4Id).and().eq("typeId", H4.TYPE_ID);
			return (H4) queryBuilder.queryForFirst();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return null;
		}
	}

	protected static List<H4> getH4OfBook(Integer bookId) {
		try {
			Dao dao = H4.getDao();
			QueryBuilder queryBuilder = dao.queryBuilder();
			// isNotNull("content") leaves out rows whose content column is null, so they are not
			// listed here even though getH4 still finds them by webId.
			queryBuilder.where().eq("bookId", bookId).and().eq("typeId", H4.TYPE_ID).and().isNotNull("content");
			// Ascending by parentId, then order, then webId as the tie-breaker.
			queryBuilder.orderBy("parentId", true).orderBy("order", true).orderBy("webId", true);
			return queryBuilder.query();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return null;
		}
	}

	protected static void delete(Integer bookId) {
		try {
			Dao dao = H4.getDao();
			DeleteBuilder deleteBuilder = dao.deleteBuilder();
			// Matches bookId alone, deleting the book's rows of every typeId.
			deleteBuilder.where().eq("bookId", bookId);
			deleteBuilder.delete();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	private static void createOrUpdate(H4 h4, Dao<H4, Integer> dao) throws SQLException {
		if (h4 != null) {
			if (isExists(h4, dao)) {
				UpdateBuilder updateBuilder = dao.updateBuilder();
				updateBuilder.where().eq("webId", h4.getWebId()).and().eq("typeId", H4.TYPE_ID);
				updateBuilder.updateColumnValue("webId", h4.getWebId());
				updateBuilder.updateColumnValue("typeId", h4.getTypeId());
				updateBuilder.updateColumnValue("bookId", h4.getBookId());
				updateBuilder.updateColumnValue("parentId", h4.getParentId());
				updateBuilder.updateColumnValue("active", h4.getActive());
				updateBuilder.updateColumnValue("order", h4.getOrder());
				updateBuilder.updateColumnValue("language", h4.getLanguage());
				updateBuilder.updateColumnValue("title", h4.getTitle());
				// Null, empty or whitespace-only content, such as "  ", skips this column, so an
				// update keeps the content already stored.
				if (!TextUtils.isEmpty(h4.getContent()) && h4.getContent().trim().length() > 0) {
					updateBuilder.updateColumnValue("content", h4.getContent());
				}
				updateBuilder.update();
			} else {
				dao.create(h4);
			}
		}
	}

	private static boolean isExists(H4 h4, Dao<H4, Integer> dao) throws SQLException {
		QueryBuilder queryBuilder = dao.queryBuilder();
		// Counting rather than fetching is enough to decide between update and insert.
		queryBuilder.setCountOf(true);
		queryBuilder.setWhere(queryBuilder.where().eq("webId", h4.getWebId()).and().eq("typeId", H4.TYPE_ID));
		PreparedQuery preparedQuery = queryBuilder.prepare();
		return dao.countOf(preparedQuery) > 0;
	}

}
