/*
 * Exposes the queries of BookQuery to the rest of the app as public static methods, with app-level
 * behaviour on top. Lists from getAllBooks and filter are reversed in place when the
 * HAS_REVERSED_ORDER_BOOKS boolean resource is true. Checked exceptions from the status updates
 * become RuntimeExceptions. The downloaded and favourite lookups turn a missing book into false.
 */
package com.evvavik.alqalam.data.persistor.database.models.book;

import android.content.Context;

import com.google.common.collect.FluentIterable;
import com.evvavik.alqalam.R;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class BooksPersistor {

    public static void persist(List<Book> bookList) {
        BookQuery.update(bookList);
    }

    public static void persist(Book book) {
        BookQuery.update(book);
    }

    public static Book getBook(int id) {
        return BookQuery.getBook(id);
    }

    public static Book getBookFromCollection(int id) {
        return BookQuery.getBookFromCollection(id);
    }

    /**
     * getBook yields null for an unknown id, which becomes the empty string here.
     */
    public static String getBookName(int id) {
        Book book = getBook(id);
        return book == null ? "" : book.getName();
    }

    public static List<Book> getAllBooks(Context context,String selectedLanguage) {
        List<Book> all = BookQuery.getAllBooks(selectedLanguage);

        // The flag is read from resources on every call; when true, [a, b, c] comes back as [c, b,
        // a].
        if (context.getResources().getBoolean(R.bool.HAS_REVERSED_ORDER_BOOKS)) {
            Collections.reverse(all);
        }
        return all;
    }

    public static long getAllBooksCount() {
        return BookQuery.getAllBooksCount();
    }

    public static List<Book> filter(Context context,int categoryId, int personId, String searchKeyword, String searchType,
                                    String selectedLanguage,int collectionID) {

        List<Book> filtered = BookQuery.filter(categoryId, personId, searchKeyword, searchType, selectedLanguage,collectionID);

        if (context.getResources().getBoolean(R.bool.HAS_REVERSED_ORDER_BOOKS)) {
            Collections.reverse(filtered);
        }

        return filtered;
    }

    public static boolean idExists(int bookID) {
        return BookQuery.idExists(bookID);
    }

    /**
     * Marks the book downloaded. An unknown id is a no-op, and a database error becomes a
     * RuntimeException carrying only its message.
     */
    public static void add(int bookId) {
        try {
            BookQuery.updateDownloadedStatus(bookId,true);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Clears the downloaded flag under the same rules as add.
     */
    public static void remove(Integer bookId) {
        try {
            BookQuery.updateDownloadedStatus(bookId,false);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * False when no row has this id; otherwise the stored text-downloaded flag.
     */
    public static boolean isDownloaded(int bookId) {
        Book book = getBook(bookId);
        return book != null && book.isTextDownloaded();
    }

    public static boolean isFavorite(int bookId) {
        Book book = getBook(bookId);
        return book != null && book.isFavorite();
    }

    public static void updateFavouriteStatus(int bookId,boolean favouriteStatus) {
        try {
            BookQuery.updateFavouriteStatus(bookId,favouriteStatus);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public static List<Book> getFavouriteBooks(Context context, String selectedLanguage) {
       return BookQuery.getFavouriteBooks(context, selectedLanguage);
    }

    /**
     * The list passed in must allow removal and adding, because it is changed and returned rather
     * than copied. For [te1, ar1, lg1, en1] the result is [ar1, en1, te1, lg1], with the moved
     * books keeping their relative order.
     */
    public static List<Book> filterBooksForspecialLocal(List<Book> books)
    {
        Collection<Book> matches = FluentIterable
                .from(books)
                .filter(input -> (input.getLanguageKey().equals("te") || input.getLanguageKey().equals("lg"))).toList();

        // The matches are copied into their own list before books is modified.
        List<Book> specialBooks = Arrays.asList(matches.toArray(new Book[matches.size()]));
        for (Book book : specialBooks) {
            // moves the matched books to the end of the list
            if (books.contains(book)) {
                books.remove(book);
            }
        }
        books.addAll(books.size(), specialBooks);
        return books;
    }
}
