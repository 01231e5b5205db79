/*
 * Reads and writes index rows through the ORMLite DAO from Index.getDao(). Rows are matched not by
 * primary key but by webId together with Index.TYPE_ID. Single and list saves both go through
 * createOrUpdate, which uses isExists to choose between a column-by-column update and an insert;
 * the list save runs every item inside one callBatchTasks call. Every method catches exceptions,
 * logs the message and returns null, false or nothing instead of throwing.
 */
package com.evvavik.alqalam.data.persistor.database.models.index;

import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.evvavik.alqalam.data.persistor.database.models.Index;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class IndexQuery {
    private static final String TAG = IndexQuery.class.getName();

    /**
     * Saves one index outside any batch; createOrUpdate ignores a null index, and failures are
     * only logged.
     */
    protected static void update(Index index) {
        try {
            createOrUpdate(index, Index.getDao());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Returns true when the whole batch ran and false if any item threw, in which case later items
     * are not processed.
     */
    protected static boolean update(final List<Index> indexList) {
        try {
            final Dao<Index, Integer> indexDao = Index.getDao();
            // Runs the loop through the DAO's batch mechanism so the per-item count, update and
            // insert queries are grouped rather than issued as separate operations.
            indexDao.callBatchTasks(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    for (Index index : indexList) {
                        createOrUpdate(index, indexDao);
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

    /**
     * Returns the first row matching webId, or null when there is none or the query fails.
     */
    protected static Index getIndex(int webId) {
        try {
            QueryBuilder<Index, Integer> qb = Index.getDao().queryBuilder();
            // only entries of type 1 are handled here
            qb.where().eq("webId", webId).and().eq("typeId", Index.TYPE_ID);
            return qb.queryForFirst();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Returns the book's rows, or null on error; an empty list means the book has none.
     */
    protected static List<Index> getIndexesOfBook(Integer bookId) {
        try {
            QueryBuilder<Index, Integer> qb = Index.getDao().queryBuilder();
            Where<Index, Integer> where = qb.where();
            where.eq("bookId", bookId).and().eq("typeId", Index.TYPE_ID);
            // Sorting by parentId groups siblings, order then ranks them, and webId breaks ties;
            // e.g. rows (parent 0, order 2), (parent 5, order 1), (parent 0, order 1) come back as
            // parent 0 order 1, parent 0 order 2, then parent 5.
            qb.orderBy("parentId", true).orderBy("order", true).orderBy("webId", true);
            return qb.query();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    protected static void delete(Integer bookId) {
        try {
            DeleteBuilder<Index, Integer> deleteBuilder = Index.getDao().deleteBuilder();
            // Unlike the reads, this filter has no typeId condition, so rows of every type with
            // this bookId are removed.
            deleteBuilder.where().eq("bookId", bookId);
            deleteBuilder.delete();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Upserts by (webId, TYPE_ID) rather than by the DAO's id-based createOrUpdate; SQLException
     * propagates so the batch caller can abort.
     */
    private static void createOrUpdate(Index index, Dao<Index, Integer> indexDao) throws SQLException {
        if (index != null) {
            if (isExists(index, indexDao)) {
                UpdateBuilder<Index, Integer> updateBuilder = indexDao.updateBuilder();
                // The match uses Index.TYPE_ID, while the typeId written below comes from the
                // object itself.
                updateBuilder.where().eq("webId", index.getWebId()).and().eq("typeId", Index.TYPE_ID);
                updateBuilder.updateColumnValue("webId", index.getWebId());
                updateBuilder.updateColumnValue("typeId", index.getTypeId());
                updateBuilder.updateColumnValue("bookId", index.getBookId());
                updateBuilder.updateColumnValue("parentId", index.getParentId());
                updateBuilder.updateColumnValue("active", index.getActive());
                updateBuilder.updateColumnValue("order", index.getOrder());
                updateBuilder.updateColumnValue("language", index.getLanguage());
                updateBuilder.updateColumnValue("title", index.getTitle());
                // keep the stored content when the new one is blank
                if (!TextUtils.isEmpty(index.getContent()) && index.getContent().trim().length() > 0) {
                    updateBuilder.updateColumnValue("content", index.getContent());
                }
                updateBuilder.update();
            } else {
                // No matching row, so the whole object is inserted, including its content even
                // when blank.
                indexDao.create(index);
            }
        }
    }

    /**
     * Counts rows with this webId and TYPE_ID; any count above zero, duplicates included, selects
     * the update path.
     */
    private static boolean isExists(Index index, Dao<Index, Integer> indexDao) throws SQLException {
        QueryBuilder<Index, Integer> qb = indexDao.queryBuilder();
        qb.setCountOf(true);
        Where<Index, Integer> where = qb.where();
        where.eq("webId", index.getWebId()).and().eq("typeId", Index.TYPE_ID);
        qb.setWhere(where);
        return indexDao.countOf(qb.prepare()) > 0;
    }
}
