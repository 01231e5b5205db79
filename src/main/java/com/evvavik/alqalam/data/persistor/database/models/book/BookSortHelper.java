/*
 * Reorders books by language, following a fixed priority list of language keys. getSortedBooks
 * scans the whole input once per key, so books keep their input order within a language. It logs
 * the keys that matched no book and the sizes before and after. A book whose key is not in the
 * list is left out, so the result can be shorter than the input.
 */
package com.evvavik.alqalam.data.persistor.database.models.book;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BookSortHelper {

    /**
     * Position in this array is the rank: earlier keys come first in the result.
     */
    private static final String[] order = new String[]{
            "ar",
            "en",
            "fr",
            "de",
            "zh",
            "es",
            "fa",
            "ru",
            "pt",
            "ha",
            "sd",
            "th",
            "tg",
            "uk",
            "sq",
            "ma",
            "yo",
            "aa",
            "az",
            "ku",
            "kd",
            "or",
            "ja",
            "ny",
            "lg",
            "ro",
            "so",
            "bs",
            "kk",
            "el",
            "ky",
            "bg",
            "rw",
            "uz",
            "tl",
            "vi",
            "te",
            "hy",
            "sw",
            "id",
            "ff",
            "fi",
            "hu",
            "kn",
            "lt",
            "mg",
            "ms",
            "zu",
            "it",
            "am",
            "ug",
            "jo",
            "nk",
            "hi",
            "bn",
            "dv",
            "ne",
            "sl",
            "ml",
            "ta",
            "ps",
            "ur",
            "tr"
    };

    // Groups the books by language key, following the order above.
    public static List<Book> getSortedBooks(List<Book> books) {
        // A new list is returned and the input list is not modified.
        List<Book> sortedBooks =  new ArrayList<>();
        List<String> missingKeys =  new ArrayList<>();
        Log.d("SORT", "Called" );

        // The outer loop follows this order; within a language the input's order is kept. For
        // example, input languages en, ar, en give [ar, en, en].
        for (String orderKey : order) {
            Boolean found = false;
            for (Book book : books) {
                String languageKey = book.getLanguageKey();
                // A book with a null language key throws here, and the exception is not caught.
                if (languageKey.equals(orderKey)) {
                    found = true;
                    sortedBooks.add(book);
                }
            }
            // Keys with no books are collected only for the debug log below.
            if (!found) {
                missingKeys.add(orderKey);
            }
        }

        for (String key : missingKeys) {
            Log.d("SORT", "Key not added = " + key );
        }

        Log.d("SORT", "Total = " + books.size() + ", sorted = " + sortedBooks.size() );

        return sortedBooks;
    }
}
