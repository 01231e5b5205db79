/*
 * Reads, writes and deletes H5 rows through the ORMLite DAO from H5.getDao(), and each webId
 * lookup also requires typeId to equal H5.TYPE_ID. createOrUpdate uses the isExists count to
 * choose between updating columns in place and inserting. Each protected method catches any
 * exception, logs it, and then does nothing or returns null or false.
 */
package com.evvavik.alqalam.data.persistor.database.models.h5package;

import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.evvavik.alqalam.data.persistor.database.models.H5;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class H5Query {

	private static final String TAG = H5Query.class.getCanonicalName();

	protected static void update(H5 h5) {
		try {
			Dao dao = H5.getDao();
			createOrUpdate(h5, dao);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Every item is written within one callBatchTasks call. The first exception ends the loop, is
	 * logged and returns false; null items are skipped.
	 */
	protected static boolean update(final List<H5> h5List) {
		try {
			final Dao dao = H5.getDao();
			dao.callBatchTasks(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					for (H5 h5 : h5List) {
						H5Query.createOrUpdate(h5, dao);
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

	protected static H5 getH5(int h5Id) {
		try {
			Dao dao = H5.getDao();
			QueryBuilder queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("webId", h5Id).and().eq("typeId", H5.TYPE_ID);
			return (H5) queryBuilder.queryForFirst();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return null;
		}
	}

	protected static List<H5> getH5OfBook(Integer bookId) {
		try {
			Dao dao = H5.getDao();
			QueryBuilder queryBuilder = dao.queryBuilder();
			// Rows with null content are excluded, so a row stored without content is absent from
			// this list but still reachable through getH5.
			queryBuilder.where().eq("bookId", bookId).and().eq("typeId", H5.TYPE_ID).and().isNotNull("content");
			// Ascending by parentId, then order, with webId breaking ties.
			queryBuilder.orderBy("parentId", true).orderBy("order", true).orderBy("webId", true);
			return queryBuilder.query();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return null;
		}
	}

	protected static void delete(Integer bookId) {
		try {
			Dao dao = H5.getDao();
			DeleteBuilder deleteBuilder = dao.deleteBuilder();
			// bookId is the only condition, so rows of every typeId for that book are removed.
			deleteBuilder.where().eq("bookId", bookId);
			deleteBuilder.delete();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	private static void createOrUpdate(H5 h5, Dao<H5, Integer> dao) throws SQLException {
		if (h5 != null) {
			if (isExists(h5, dao)) {
				UpdateBuilder updateBuilder = dao.updateBuilder();
				updateBuilder.where().eq("webId", h5.getWebId()).and().eq("typeId", H5.TYPE_ID);
				updateBuilder.updateColumnValue("webId", h5.getWebId());
				updateBuilder.updateColumnValue("typeId", h5.getTypeId());
				updateBuilder.updateColumnValue("bookId", h5.getBookId());
				updateBuilder.updateColumnValue("parentId", h5.getParentId());
				updateBuilder.updateColumnValue("active", h5.getActive());
				updateBuilder.updateColumnValue("order", h5.getOrder());
				updateBuilder.updateColumnValue("language", h5.getLanguage());
				updateBuilder.updateColumnValue("title", h5.getTitle());
				// A null, empty or blank value such as "  " leaves the stored content untouched
				// rather than overwriting it.
				if (!TextUtils.isEmpty(h5.getContent()) && h5.getContent().trim().length() > 0) {
					updateBuilder.updateColumnValue("content", h5.getContent());
				}
				updateBuilder.update();
			} else {
				dao.create(h5);
			}
		}
	}

	private static boolean isExists(H5 h5, Dao<H5, Integer> dao) throws SQLException {
		QueryBuilder queryBuilder = dao.queryBuilder();
		// A COUNT query answers whether the row exists without loading it.
		queryBuilder.setCountOf(true);
		queryBuilder.setWhere(queryBuilder.where().eq("webId", h5.getWebId()).and().eq("typeId", H5.TYPE_ID));
		PreparedQuery preparedQuery = queryBuilder.prepare();
		return dao.countOf(preparedQuery) > 0;
	}

}
