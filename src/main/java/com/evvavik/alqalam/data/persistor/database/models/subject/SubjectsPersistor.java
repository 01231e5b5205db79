package com.evvavik.alqalam.data.persistor.database.models.subject;

import com.evvavik.alqalam.data.persistor.database.models.Subject;

import java.util.List;

/**
 * Performing persistor, retrieving, deleting operations for {@link Subject}
 */
public class SubjectsPersistor {

    /**
     * Replace all {@link Subject} of {@link subjectList} with new values
     * @param subjectList  list of {@link Subject} objects to persist
     */
    public static void persist(List<Subject> subjectList) {
        SubjectQuery.update(subjectList);
    }


    /**
     * Replace or Create a single {@link Subject} object
     * @param subject subject to perist its values
     */
    public static void persist(Subject subject) {
        SubjectQuery.update(subject);
    }

    /**
     * Retrieve {@link Subject} from the persistent storage
     * @param id subject id
     * @return requested subject, null if not found
     */
    public static Subject getSubject(int id) {
        return SubjectQuery.getSubject(id);
    }

    /**
     * Retrieves list of {@link Subject} of specific book
     * @param bookId id of the book
     * @return list of loaded subjects
     */
    public static List<Subject> getSubjectsOfBook(Integer bookId) {
        return SubjectQuery.getSubjectsOfBook(bookId);
    }

    /**
     * Remove all {@link Subject} of a book from the persistent storage
     * @param bookId id of the book
     */
    public static void delete(Integer bookId) {
        SubjectQuery.delete(bookId);
    }
}
