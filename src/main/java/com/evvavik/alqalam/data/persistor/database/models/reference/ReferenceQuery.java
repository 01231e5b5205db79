package com.evvavik.alqalam.data.persistor.database.models.reference;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.evvavik.alqalam.data.persistor.database.models.Reference;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Database query class partner for rederences persister
 */
public class ReferenceQuery {
    /**
     * Tag for the error logs written by every query below.
     */
    private static final String TAG = ReferenceQuery.class.getCanonicalName();

    /**
     * Performing a create or update of single reference
     * @param reference  reference object to be persisted
     */
    protected static void update(Reference reference) {
        // Errors are only logged. The caller gets no signal that the write failed.
        try {
           Dao dao = Reference.getDao();
           dao.createOrUpdate(reference);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Performing a batch query of list of references
     * @param referenceList references to be persisted
     * @return true if query success, false otherwise
     */
    protected static boolean update(final List<Reference> referenceList) {
        try {
            final Dao dao = Reference.getDao();
           // All createOrUpdate calls run inside one callBatchTasks call. The first exception ends
           // the loop and reaches the catch, so the method returns false. An empty list writes
           // nothing and returns true.
           dao.callBatchTasks(new Callable<Boolean>() {
               @Override
               public Boolean call() throws Exception {
                   for(Reference reference  : referenceList) {
                       dao.createOrUpdate(reference);
                   } return true;
               }
           });
            return true;
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            return false;
        }
    }

    /**
     * Get reference object basedon given id
     * @param id - reference id to be loaded
     * @return loaded reference if found, null otherwise
     */
    protected static Reference getReference(int id) {
        try {
            // Returns null both when no row has this id and when the query fails, so callers
            // cannot tell the two apart.
            return Reference.getDao().queryForId(id);
        }catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }return null;
    }

    /**
     * Delete all references of given book
     * @param bookId id of book whose references are deleted
     */
    protected static void delete(Integer bookId){
        try {
            DeleteBuilder<Reference, Integer>  delete = Reference.getDao().deleteBuilder();
            // Removes every reference row whose bookId matches.
            delete.where().eq("bookId", bookId);
            delete.delete();
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     *   Get references of given book
     * @param bookId id of book to query for it's references
     * @return list of loaded references of the given book.
     */
    protected static List<Reference> getReferencesOfBook(Integer bookId) {
        try {
            QueryBuilder<Reference, Integer> query  = Reference.getDao().queryBuilder();
            query.where().eq("bookId" , bookId);
            // A book with no references gives an empty list. null comes back only when the query
            // fails.
            return  query.query();
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        return null;
    }
}
