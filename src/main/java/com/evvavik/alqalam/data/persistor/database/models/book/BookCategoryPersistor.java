/*
 * Static entry point that hands book-category links to BookCategoryQuery for upsert and fetches
 * one link by book id.
 */
package com.evvavik.alqalam.data.persistor.database.models.book;

import java.util.List;

/**
 * Persists book category links into the database
 */
public class BookCategoryPersistor {

    public static void persist(List<BookCategory> bookCategoryList) {
        BookCategoryQuery.update(bookCategoryList);
    }

    public static BookCategory getBookCategory(int bookId) {
        return BookCategoryQuery.getBookCategory(bookId);
    }

}
