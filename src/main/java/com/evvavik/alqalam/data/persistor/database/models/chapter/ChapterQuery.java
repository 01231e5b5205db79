/*
 * Reads, writes and deletes Chapter rows through the ORMLite DAO from Chapter.getDao(), and each
 * lookup by webId also requires typeId to equal Chapter.TYPE_ID. Writes go through createOrUpdate,
 * which counts matching rows with isExists and then either updates columns in place or inserts the
 * entity. Each protected method catches any exception, logs its message, and then does nothing or
 * returns null or false.
 */
package com.evvavik.alqalam.data.persistor.database.models.chapter;

import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.evvavik.alqalam.data.persistor.database.models.Chapter;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class ChapterQuery {

	private static final String TAG = ChapterQuery.class.getCanonicalName();

	protected static void update(Chapter chapter) {
		try {
			Dao dao = Chapter.getDao();
			createOrUpdate(chapter, dao);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Runs the loop inside callBatchTasks so that every count, update and insert goes through
	 * ORMLite as one batch. The first exception from any item stops the loop, is logged here and
	 * makes the method return false; otherwise it returns true. Null entries are skipped by
	 * createOrUpdate.
	 */
	protected static boolean update(final List<Chapter> chapterList) {
		try {
			final Dao dao = Chapter.getDao();
			dao.callBatchTasks(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					for (Chapter chapter : chapterList) {
						ChapterQuery.createOrUpdate(chapter, dao);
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

	protected static Chapter getChapter(int chapterId) {
		try {
			Dao dao = Chapter.getDao();
			QueryBuilder queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("webId", chapterId).and().eq("typeId", Chapter.TYPE_ID);
			return (Chapter) queryBuilder.queryForFirst();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return null;
		}
	}

	/**
	 * Returns null, not an empty list, when the query throws.
	 */
	protected static List<Chapter> getChaptersOfBook(Integer bookId) {
		try {
			Dao dao = Chapter.getDao();
			QueryBuilder queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("bookId", bookId).and().eq("typeId", Chapter.TYPE_ID);
			// Rows are sorted ascending by parentId, then order, then webId: parentId 1 rows
			// precede parentId 2, and two rows sharing parentId and order fall back to webId.
			queryBuilder.orderBy("parentId", true).orderBy("order", true).orderBy("webId", true);
			return queryBuilder.query();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return null;
		}
	}

	protected static void delete(Integer bookId) {
		try {
			Dao dao = Chapter.getDao();
			DeleteBuilder deleteBuilder = dao.deleteBuilder();
			// Only bookId is matched, so every row of the book is removed whatever its typeId.
			deleteBuilder.where().eq("bookId", bookId);
			deleteBuilder.delete();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	private static void createOrUpdate(Chapter chapter, Dao<Chapter, Integer> dao) throws SQLException {
		if (chapter != null) {
			if (isExists(chapter, dao)) {
				UpdateBuilder updateBuilder = dao.updateBuilder();
				// The WHERE clause uses the constant Chapter.TYPE_ID, while the typeId column
				// below is set from chapter.getTypeId().
				updateBuilder.where().eq("webId", chapter.getWebId()).and().eq("typeId", Chapter.TYPE_ID);
				updateBuilder.updateColumnValue("webId", chapter.getWebId());
				updateBuilder.updateColumnValue("typeId", chapter.getTypeId());
				updateBuilder.updateColumnValue("bookId", chapter.getBookId());
				updateBuilder.updateColumnValue("parentId", chapter.getParentId());
				updateBuilder.updateColumnValue("active", chapter.getActive());
				updateBuilder.updateColumnValue("order", chapter.getOrder());
				updateBuilder.updateColumnValue("language", chapter.getLanguage());
				updateBuilder.updateColumnValue("title", chapter.getTitle());
				// TextUtils.isEmpty is true for null or length 0, and the trim check rejects "
				// ". Either way the stored content stays as it was instead of being blanked.
				if (!TextUtils.isEmpty(chapter.getContent()) && chapter.getContent().trim().length() > 0) {
					updateBuilder.updateColumnValue("content", chapter.getContent());
				}
				updateBuilder.update();
			} else {
				dao.create(chapter);
			}
		}
	}

	private static boolean isExists(Chapter chapter, Dao<Chapter, Integer> dao) throws SQLException {
		QueryBuilder queryBuilder = dao.queryBuilder();
		// setCountOf turns the query into a SELECT COUNT, so a match is detected without loading
		// rows.
		queryBuilder.setCountOf(true);
		queryBuilder.setWhere(queryBuilder.where().eq("webId", chapter.getWebId()).and().eq("typeId", Chapter.TYPE_ID));
		PreparedQuery preparedQuery = queryBuilder.prepare();
		return dao.countOf(preparedQuery) > 0;
	}

}
