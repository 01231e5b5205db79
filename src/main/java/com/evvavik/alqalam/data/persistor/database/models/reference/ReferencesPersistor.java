package com.evvavik.alqalam.data.persistor.database.models.reference;

import com.evvavik.alqalam.data.persistor.database.models.Reference;

import java.util.List;

/**
 * Performing persisting, retrieving, deleting operations for {@link Reference}
 */
public class ReferencesPersistor {

    /**
     * Replace all references of {@link referenceList} with new values
     * @param referenceList list of references objects to persist
     */
    public static void persist(List<Reference> referenceList) {
        // The batch result is dropped, so a failed write shows only in the log. Rows of the book
        // that are missing from the list are kept, not removed; call delete(bookId) first for a
        // full replace.
        ReferenceQuery.update(referenceList);
    }


    /**
     * Replace or Create a single reference object
     * @param reference reference to perist its values
     */
    public static void persist(Reference reference) {
        // Inserts or updates by id. Errors are logged and swallowed.
        ReferenceQuery.update(reference);
    }

    /**
     * Retrieve {@link Reference} from the persistent storage
     * @param id reference id
     * @return requested reference, null if not found
     */
    public static Reference getReference(int id) {
        // null means either "not found" or a failed query.
        return ReferenceQuery.getReference(id);
    }

    /**
     * Remove all {@link Reference} of a book from the persistent stoarage
     * @param bookId id of the book
     */
    public static void delete(Integer bookId) {
        ReferenceQuery.delete(bookId);
    }

    /**
     * Retrieves list of {@link Reference} of specific book
     * @param bookId id of the book
     * @return list of loaded references
     */
    public static List<Reference> getReferencesOfBook(Integer bookId) {
        // Returns null on a query error and an empty list when there are none.
        return ReferenceQuery.getReferencesOfBook(bookId);
    }
}
