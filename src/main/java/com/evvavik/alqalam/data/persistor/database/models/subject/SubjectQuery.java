package com.evvavik.alqalam.data.persistor.database.models.subject;

import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.evvavik.alqalam.data.persistor.database.models.Subject;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Query helper for Subject. Reads, existence checks and updates only match rows with typeId 3,
 * while deletes match every typeId.
 */
public class SubjectQuery {
    private static final String TAG = SubjectQuery.class.getCanonicalName();

    /**
     * Performing a create or update of single subject
     * @param subject subject to be persisted
     */
    protected static void update(Subject subject) {
        try {
          // Uses the createOrUpdate below, which matches on webId and typeId 3, not the DAO's
          // id-based upsert.
          createOrUpdate(subject, Subject.getDao());
        } catch (Exception ex) {
             Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Performing a batch query of list of subejcts
     * @param subjectList list of subjects to be persisted
     * @return true if query success, false otherwise
     */
    protected static boolean update(final List<Subject> subjectList) {
        try {
            final Dao<Subject, Integer> dao = Subject.getDao();
            // Every subject is written in one batch call. The first exception stops the loop, and
            // the method returns false.
            dao.callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    for(Subject subject : subjectList) {
                        createOrUpdate(subject, dao);
                    }return true;
                }
            });
           return true;
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            return false;
        }
    }

    /**
     * Get subject based on given id
     * @param id to be loaded
     * @return loaded subject if found, null otherwise
     */
    protected static Subject getSubject(int id) {
        try {
            QueryBuilder<Subject, Integer> queryBuilder =Subject.getDao().queryBuilder();
            // id is matched against webId. queryForFirst returns null when nothing matches.
            queryBuilder.where().eq("webId", id).and().eq("typeId", Subject.TYPE_ID);
            return queryBuilder.queryForFirst();
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }return null;
    }

    /**
     *   Get subjects of given book
     * @param bookId id of book to query for it's subjects
     * @return list of loaded subject of the given book.
     */
    protected static List<Subject> getSubjectsOfBook(Integer bookId) {
        try {
            QueryBuilder<Subject, Integer> query = Subject.getDao().queryBuilder();
            // Subjects with null content are left out. Empty-string content still passes this
            // filter.
            query.where().eq("bookId", bookId).and().
                    eq("typeId", Subject.TYPE_ID).and().
                    isNotNull("content");
            // Sorted by parentId, then order, then webId, so subjects with equal order values
            // always come back in the same sequence.
            query.orderBy("parentId", true).orderBy("order", true).orderBy("webId", true);

            return query.query();
        } catch (Exception ex) {
            Log.e(TAG,ex.getMessage());
        }
        return null;
    }

    /**
     * Delete all subjects of given book
     * @param bookId id of book whose subjects are deleted
     */
    protected static void delete(Integer bookId) {
        try {
            DeleteBuilder<Subject,Integer > delete = Subject.getDao().deleteBuilder();
            // Deletes subjects of every typeId for the book, not only typeId 3.
            delete.where().eq("bookId", bookId);
            delete.delete();
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }


    /**
     * Upsert keyed on webId with typeId 3. A null subject is skipped without error.
     */
    private static void createOrUpdate(Subject subject, Dao<Subject, Integer> dao) throws SQLException {
        if (subject != null) {
            // The existence check and the update use the same webId/typeId 3 filter. If several
            // rows match, all of them are updated.
            if (isExists(subject, dao)) {
                UpdateBuilder<Subject, Integer> updateBuilder = dao.updateBuilder();
                updateBuilder.where().eq("webId", subject.getWebId()).and().eq("typeId", Subject.TYPE_ID);
                updateBuilder.updateColumnValue("webId", subject.getWebId());
                // typeId is overwritten too. A subject with a different typeId leaves the typeId 3
                // set that later lookups match.
                updateBuilder.updateColumnValue("typeId", subject.getTypeId());
                updateBuilder.updateColumnValue("bookId", subject.getBookId());
                updateBuilder.updateColumnValue("parentId", subject.getParentId());
                updateBuilder.updateColumnValue("active", subject.getActive());
                updateBuilder.updateColumnValue("order", subject.getOrder());
                updateBuilder.updateColumnValue("language", subject.getLanguage());
                updateBuilder.updateColumnValue("title", subject.getTitle());
                // keep the stored content when the incoming one is blank
                if (!TextUtils.isEmpty(subject.getContent()) && subject.getContent().trim().length() > 0)
                    updateBuilder.updateColumnValue("content", subject.getContent());

                // Runs even when the stored content is kept, so the other columns are still
                // refreshed.
                updateBuilder.update();

            } else {
                // The insert keeps the subject's own typeId. Later existence checks look only for
                // typeId 3.
                dao.create(subject);
            }
        }
    }

    private static  boolean isExists(Subject subject, Dao<Subject, Integer> dao) throws SQLException {

        QueryBuilder<Subject, Integer> queryBuilder = dao.queryBuilder();

        // Turns the prepared query into a row count, which countOf requires.
        queryBuilder.setCountOf(true);

        Where<Subject, Integer> where = queryBuilder.where();
        where.eq("webId", subject.getWebId()).and().eq("typeId", Subject.TYPE_ID);
        queryBuilder.setWhere(where);

        long count = dao.countOf(queryBuilder.prepare());
        return count > 0;
    }

}
