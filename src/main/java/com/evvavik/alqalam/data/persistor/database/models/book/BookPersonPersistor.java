/*
 * Static entry point that passes book-person links to BookPersonQuery for upsert and fetches one
 * link by book id.
 */
package com.evvavik.alqalam.data.persistor.database.models.book;

import java.util.List;

/**
 * Persists book person links into the database
 */
public class BookPersonPersistor {

    public static void persist(List<BookPerson> bookPersonList) {
        BookPersonQuery.update(bookPersonList);
    }

    public static BookPerson getBookPerson(Integer bookId) {
        return BookPersonQuery.getBookPerson(bookId);
    }

}
