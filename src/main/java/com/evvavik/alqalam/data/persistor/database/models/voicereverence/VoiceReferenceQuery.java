package com.evvavik.alqalam.data.persistor.database.models.voicereverence;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.evvavik.alqalam.data.persistor.database.models.VoiceReference;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Query helper for VoiceReference. A null start and end mark a reference whose text range is not
 * set yet.
 */
public class VoiceReferenceQuery {
  private static final String TAG = VoiceReferenceQuery.class.getCanonicalName();


    /**
     * Performing a create or update of single reference
     * @param voiceReference voiceReference object to be persisted
     */
    protected static void update(VoiceReference voiceReference) {
        try {
          // Inserts or updates by id.
          VoiceReference.getDao().createOrUpdate(voiceReference);

            // Logged only after a successful write.
            Log.d(TAG, "update> voiceId: " + voiceReference.getId() +
             ", start: "+ voiceReference.getStart() + ", end:"+ voiceReference.getEnd());
        } catch (Exception ex) {
      Log.e(TAG, ex.getMessage());
    } }

    /**
     * Performing a batch query of list of voiceReferences
     * @param referenceList voiceReferences to be persisted
     * @return true if query success, false otherwise
     */
    protected static boolean update(final List<VoiceReference> referenceList) {
        try {
            final Dao dao = VoiceReference.getDao();
            // Every reference is written in one batch call. The first exception stops the loop,
            // and the method returns false.
            dao.callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    for(VoiceReference reference  : referenceList) {
                        dao.createOrUpdate(reference);
                    } return true;
                }
            }); return true;
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            return false;
        }
    }

    /**
     * Get voiceReference object basedon given id
     * @param id - voiceReference id to be loaded
     * @return loaded voiceReference if found, null otherwise
     */
    protected static VoiceReference getVoiceReference(int id) {
        try {
            // Returns null both when the id is missing and when the query fails.
            return VoiceReference.getDao().queryForId(id);
        }catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }return null;
    }

    /**
     * Delete all voiceReferences of given book
     * @param bookId id of book whose voiceReferences are deleted
     */
    protected static void delete(Integer bookId){
        try {
            DeleteBuilder<VoiceReference, Integer>  delete = VoiceReference.getDao().deleteBuilder();
            delete.where().eq("bookId", bookId);
            delete.delete();
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     *   Get voiceReferences of given book
     * @param bookId id of book to query for it's voiceReferences
     * @return list of loaded voiceReferences of the given book.
     */
    protected static List<VoiceReference> getVoiceReferencesOfBook(Integer bookId) {
        try {
            QueryBuilder<VoiceReference, Integer> query  = VoiceReference.getDao().queryBuilder();
            query.where().eq("bookId" , bookId);
            return  query.query();
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        return null;
    }

    /**
     * Get the first voiceReference of the book lying inside the given selection
     * @param bookId id of the book
     * @param start selection start
     * @param end selection end
     * @return the found voiceReference, null if none
     */
    public static VoiceReference getVoiceReferencesOfSelection(int bookId, int start, int end) {
        try {
            QueryBuilder<VoiceReference, Integer> query  = VoiceReference.getDao().queryBuilder();
            // Matches references lying wholly inside the selection, ends inclusive: a selection of
            // 10..50 matches 12..40 and 10..50, but not 5..40.
            query.where().eq("bookId" , bookId).and()
                    .ge("start", start).and()
                    .le("end",end);
            // With no match, get(0) throws and the catch returns null. There is no orderBy, so
            // which match comes first is not fixed.
            return  query.query().get(0);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        return null;
    }

    /**
     *
     * @param  bookId - the book id to be loaded
     * @param  contentId - the content id of the page
     * @param  realStartOffset - real start offset for search range
     * @return the voiceReference covering the offset, null if none
     */
    static VoiceReference getVoiceReferenceFromOffset(Integer bookId, Integer contentId, int realStartOffset) {
        try {
            QueryBuilder<VoiceReference, Integer> query  = VoiceReference.getDao().queryBuilder();
            // Matches the reference on this content that covers the offset, both ends inclusive:
            // an offset of 20 matches 10..20 and 20..30.
            query.where().eq("bookId" , bookId).and()
                    .eq("contentId",contentId).and()
                    .le("start", realStartOffset).and()
                    .ge("end", realStartOffset);
            // With no match, get(0) throws and null is returned. There is no orderBy, so
            // overlapping ranges give whichever row comes first.
            return  query.query().get(0);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        return null;
    }

    /**
     * References of the book whose start and end are both still null.
     */
    public static List<VoiceReference> getUnConfiguredVoiceReferences(Integer bookId) {
        try {
            QueryBuilder<VoiceReference, Integer> queryBuilder = VoiceReference.getDao()
                    .queryBuilder();


            Where<VoiceReference, Integer> where = queryBuilder.where();

            where.and(where.eq("bookId", bookId), where.isNull("start"), where.isNull("end"));
            return queryBuilder.query();
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        return null;
    }

}
