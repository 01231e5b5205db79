package com.evvavik.alqalam.data.persistor.database.models.voicereverence;

import android.util.Log;

import com.evvavik.alqalam.data.persistor.database.models.VoiceReference;

import java.util.List;

import my.smart.reader.models.Page;

/**
 * Performing persisting, retrieving, deleting operations for {@link VoiceReference}
 */
public class VoiceReferencesPersister {
    private static final String TAG = VoiceReferencesPersister.class.getSimpleName();

    /**
     * Replace all voiceReferences of {@link referenceList} with new values
     * @param referenceList list of voiceReferences objects to persist
     */
    public static void persist(List<VoiceReference> referenceList) {
        // The batch result is dropped, so failures show only in the log. References missing from
        // the list are not removed.
        VoiceReferenceQuery.update(referenceList);
    }


    /**
     * Replace or Create a single voiceReference object
     * @param voiceReference voiceReference to perist its values
     */
    public static void persist(VoiceReference voiceReference) {
        VoiceReferenceQuery.update(voiceReference);
    }

    /**
     * Retrieve {@link VoiceReference} from the persistent storage
     * @param id voiceReference id
     * @return requested voiceReference, null if not found
     */
    public static VoiceReference getVoiceReference(int id) {
        return VoiceReferenceQuery.getVoiceReference(id);
    }

    /**
     * Remove all {@link VoiceReference} of a book from the persistent stoarage
     * @param bookId id of the book
     */
    public static void delete(Integer bookId) {
        VoiceReferenceQuery.delete(bookId);
    }

    /**
     * Retrieves list of {@link VoiceReference} of specific book
     * @param bookId id of the book
     * @param getEmptyRangesOnly if true, load voiceReferences with start and end index is not configured yet.
     * @return list of loaded voiceReferences
     */
    public static List<VoiceReference> getVoiceReferencesOfBook(Integer bookId, boolean getEmptyRangesOnly) {
        // true selects only references whose start and end are both null.
        return getEmptyRangesOnly ? VoiceReferenceQuery.getUnConfiguredVoiceReferences(bookId) :
                VoiceReferenceQuery.getVoiceReferencesOfBook(bookId);
    }

    /**
     * Returns the id of the first reference inside the selection. 0 is returned both when none is
     * found and when the query fails.
     */
    public static int getVoiceReferencesOfSelection(int bookId, int start, int end) {
        VoiceReference voiceReference = VoiceReferenceQuery
                .getVoiceReferencesOfSelection(bookId, start, end);

        if (voiceReference != null) {
            Log.d(TAG, String.format("voice> reference> id:%s, start: %s, End: %s",
                    voiceReference.getId(), voiceReference.getStart(), voiceReference.getEnd()));
        }
        return voiceReference != null ? voiceReference.getId(): 0;

    }

    /**
     * Loads the row, changes only start, and writes the whole row back. An unknown voiceId is
     * ignored.
     */
    public static void setRangeStart(int voiceId, int position) {
        VoiceReference voiceReference = VoiceReferenceQuery.getVoiceReference(voiceId);
        if (voiceReference == null) return;
        voiceReference.setStart(position);
        VoiceReferenceQuery.update(voiceReference);
    }

    /**
     * Same as setRangeStart but for end. Once start or end is set, the reference no longer
     * appears in the unconfigured list.
     */
    public static void setRangeEnd(int voiceId, int position) {
        VoiceReference voiceReference = VoiceReferenceQuery.getVoiceReference(voiceId);
        if (voiceReference == null) return;
        voiceReference.setEnd(position);
        VoiceReferenceQuery.update(voiceReference);
    }

    public static void updateReference(VoiceReference voiceReference) {
        VoiceReferenceQuery.update(voiceReference);
    }

    /**
     * currentPage must not be null. The book and content ids come from the page, and the offset is
     * matched inclusively against start and end.
     */
    public static VoiceReference getVoiceReferenceAtPage(Page currentPage, int realStartOffset) {
        return VoiceReferenceQuery.getVoiceReferenceFromOffset(currentPage.getBookId(),
                currentPage.getContentId(), realStartOffset);
    }
}
