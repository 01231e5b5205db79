/*
 * Reads and writes Book rows through the ORMLite DAO from Book.getDao(), mostly with hand-written
 * SQL that selects the same sixteen Book columns and turns each row into a Book through
 * Book.getBook. Most methods catch Exception, log its message and fall back to an empty list, a
 * new Book, false or 0, so an error looks to callers like an empty or default result. The two
 * status updaters instead pass exceptions on to the caller. filter runs exactly one query, chosen
 * by testing its arguments in a fixed priority. For word searches it pairs getCondition, which
 * writes the placeholders, with getConditionArguments, which supplies their values in the same
 * order.
 */
package com.evvavik.alqalam.data.persistor.database.models.book;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.evvavik.alqalam.ui.modules.fragments.SearchMenuFragment;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class BookQuery {
    private static final String TAG = "BookQuery";

    /**
     * Inserts the book, or overwrites the row with the same id; a failure is only logged and
     * nothing tells the caller about it.
     */
    protected static void update(Book book) {
        try {
            Book.getDao().createOrUpdate(book);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Writes every book with createOrUpdate inside one callBatchTasks call. The first exception
     * ends the loop, is logged and makes the method return false.
     */
    protected static boolean update(final List<Book> bookList) {
        try {
            final Dao<Book, Integer> dao = Book.getDao();

            dao.callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    for (Book book : bookList) {
                        dao.createOrUpdate(book);
                    }
                    // This value is discarded; success is signalled by the true returned once
                    // callBatchTasks completes without throwing.
                    return true;
                }
            });

            return true;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
    }

    /**
     * Returns active books for exactly one criterion, tested in this order: categoryId, personId,
     * collectionID (each used only when above zero), then a missing keyword or type, then the
     * search type EXACT, ANY_WORD or ALL_WORD. For example, categoryId 0, personId 7 and
     * collectionID 3 runs only the person query. A search type matching none of the three, or any
     * exception, gives an empty list. Only the no-search branch sorts, by updated_date ascending.
     */
    protected static List<Book> filter(int categoryId, int personId, String searchKeyword, String searchType, String selectedLanguage,int collectionID ) {
        try {
            // Category listing: books in the selected language linked to the category through
            // BooksCategories, including books that sit inside a collection.
            if (categoryId > 0) {

                return Book.getDao().queryRaw("SELECT DISTINCT Book.id ,Book.name ,Book.brief ,Book.is_active ,Book.is_favorite ,Book.is_text_downloaded ,Book.image_url "
                        + ",Book.pdf_url ,Book.content_updated_date ,Book.has_text_content ,Book.is_collection ,Book.language_key "
                        + ",Book.main_category_id ,Book.parent_collection_book_id ,Book.original_related_book_id ,Book.updated_date FROM "
                        + "Book INNER JOIN BooksCategories ON Book.id = BooksCategories.book_id WHERE "
                        + "Book.language_key = ? AND "
                        + "Book.is_active = 1  AND "
                        + "BooksCategories.category_id = " + categoryId, new RawRowMapper<Book>() {
                    // Book.getBook builds each row from the column names and string values; every
                    // query in this class lists the same columns in the same order, so all mappers
                    // receive the same shape.
                    @Override
                    public Book mapRow(String[] columnNames, String[] resultColumns) {
                        return Book.getBook(columnNames, resultColumns);
                    }
                }, selectedLanguage
                ).getResults();
            } else if (personId > 0) {
                // Person listing: books linked to the person through BookPerson, with the join to
                // Person keeping only links whose person row exists; books inside a collection
                // (parent_collection_book_id not 0) are left out.
                return Book.getDao().queryRaw("SELECT DISTINCT Book.id ,Book.name ,Book.brief ,Book.is_active ,Book.is_favorite ,Book.is_text_downloaded ,Book.image_url "
                        + ",Book.pdf_url ,Book.content_updated_date ,Book.has_text_content ,Book.is_collection ,Book.language_key "
                        + ",Book.main_category_id ,Book.parent_collection_book_id ,Book.original_related_book_id ,Book.updated_date FROM "
                        + "Book INNER JOIN BookPerson"
                        + " ON Book.id = BookPerson.book_id INNER JOIN Person ON "
                        + "BookPerson.person_id = Person.id WHERE Book.language_key = ? AND "
                        + "Book.is_active = 1  AND "
                        + "BookPerson.person_id = " + personId + " And Book.parent_collection_book_id = 0", new RawRowMapper<Book>() {
                    @Override
                    public Book mapRow(String[] columnNames, String[] resultColumns) {
                        return Book.getBook(columnNames, resultColumns);
                    }
                }, selectedLanguage).getResults();

            }else  if (collectionID > 0) {
                // Collection listing: the active books of the language whose
                // parent_collection_book_id equals collectionID.
                return Book.getDao().queryRaw("SELECT DISTINCT Book.id ,Book.name ,Book.brief ,Book.is_active ,Book.is_favorite ,Book.is_text_downloaded ,Book.image_url "
                        + ",Book.pdf_url ,Book.content_updated_date ,Book.has_text_content ,Book.is_collection ,Book.language_key "
                        + ",Book.main_category_id ,Book.parent_collection_book_id ,Book.original_related_book_id ,Book.updated_date FROM "
                        + "Book WHERE Book.language_key = ? AND "
                        + "Book.is_active = 1  AND "
                        + "Book.parent_collection_book_id = " + collectionID, new RawRowMapper<Book>() {
                    @Override
                    public Book mapRow(String[] columnNames, String[] resultColumns) {
                        return Book.getBook(columnNames, resultColumns);
                    }
                }, selectedLanguage).getResults();

            }
            else if (TextUtils.isEmpty(searchKeyword) || TextUtils.isEmpty(searchType)) {
                // No search: only top-level books (parent_collection_book_id 0). A non-empty
                // language restricts the result to that language, and an empty one lists every
                // language. A null language throws here and is caught below, giving an empty list.
                if (!selectedLanguage.isEmpty()) {
                    return Book.getDao().queryRaw("SELECT DISTINCT Book.id ,Book.name ,Book.brief ,Book.is_active ,Book.is_favorite ,Book.is_text_downloaded ,Book.image_url "
                            + ",Book.pdf_url ,Book.content_updated_date ,Book.has_text_content ,Book.is_collection ,Book.language_key "
                            + ",Book.main_category_id ,Book.parent_collection_book_id ,Book.original_related_book_id ,Book.updated_date FROM "
                            + "Book WHERE Book.language_key = ?" +
                            " AND Book.is_active = 1 And Book.parent_collection_book_id = 0" +   " order by updated_date", new RawRowMapper<Book>() {
                        @Override
                        public Book mapRow(String[] columnNames, String[] resultColumns) {
                            return Book.getBook(columnNames, resultColumns);
                        }
                    }, selectedLanguage).getResults();
                } else {
                    // Without a language the query has no placeholder, so no argument is passed.
                    return Book.getDao().queryRaw("SELECT DISTINCT Book.id ,Book.name ,Book.brief ,Book.is_active ,Book.is_favorite ,Book.is_text_downloaded ,Book.image_url "
                            + ",Book.pdf_url ,Book.content_updated_date ,Book.has_text_content ,Book.is_collection ,Book.language_key "
                            + ",Book.main_category_id ,Book.parent_collection_book_id ,Book.original_related_book_id ,Book.updated_date FROM "
                            + "Book WHERE Book.is_active = 1 And Book.parent_collection_book_id = 0" +   " order by updated_date", new RawRowMapper<Book>() {
                        @Override
                        public Book mapRow(String[] columnNames, String[] resultColumns) {
                            return Book.getBook(columnNames, resultColumns);
                        }
                    }).getResults();
                }
            } else if (searchType.equalsIgnoreCase(SearchMenuFragment.Type.EXACT.name())) {
                // EXACT matches the whole keyword, spaces included, as one substring anywhere in
                // the name, because it is wrapped in % on both sides. Characters such as % or _
                // typed by the user keep their like meaning. The inner join means only books with
                // at least one BooksCategories row can match.
                return Book.getDao().queryRaw("SELECT DISTINCT Book.id ,Book.name ,Book.brief ,Book.is_active ,Book.is_favorite ,Book.is_text_downloaded ,Book.image_url "
                        + ",Book.pdf_url ,Book.content_updated_date ,Book.has_text_content ,Book.is_collection ,Book.language_key "
                        + ",Book.main_category_id ,Book.parent_collection_book_id ,Book.original_related_book_id ,Book.updated_date FROM "
                        + "Book INNER JOIN BooksCategories ON Book.id = BooksCategories.book_id WHERE "
                        + "Book.language_key = ? AND "
                        + "Book.is_active = 1  AND "
                        + "Book.name like ?", new RawRowMapper<Book>() {
                    @Override
                    public Book mapRow(String[] columnNames, String[] resultColumns) {
                        return Book.getBook(columnNames, resultColumns);
                    }
                }, selectedLanguage, "%" + searchKeyword + "%"
                ).getResults();

            } else if (searchType.equalsIgnoreCase(SearchMenuFragment.Type.ANY_WORD.name())) {
                // Splits on single whitespace characters, so "al  qalam" with two spaces gives
                // ["al", "", "qalam"], and the empty word becomes the pattern %%, which every name
                // passes. A keyword of only spaces gives no words, so getCondition adds no name
                // test and every active, categorised book of the language matches.
                String[] split = searchKeyword.split("\\s");
                // ANY_WORD: a book matches when its name contains at least one word. For "al
                // qalam" the clause holds two like tests joined by OR, and the arguments are
                // [language, %al%, %qalam%].
                return Book.getDao().queryRaw("SELECT DISTINCT Book.id ,Book.name ,Book.brief ,Book.is_active ,Book.is_favorite ,Book.is_text_downloaded ,Book.image_url "
                        + ",Book.pdf_url ,Book.content_updated_date ,Book.has_text_content ,Book.is_collection ,Book.language_key "
                        + ",Book.main_category_id ,Book.parent_collection_book_id ,Book.original_related_book_id ,Book.updated_date FROM "
                        + "Book INNER JOIN BooksCategories ON Book.id = BooksCategories.book_id WHERE "
                        + "Book.language_key = ? AND "
                        + "Book.is_active = 1 "
                        + getCondition(split, "Book", "name", " OR "), new RawRowMapper<Book>() {
                    @Override
                    public Book mapRow(String[] columnNames, String[] resultColumns) {
                        return Book.getBook(columnNames, resultColumns);
                    }
                }, getConditionArguments(selectedLanguage, split)).getResults();

            } else if (searchType.equalsIgnoreCase(SearchMenuFragment.Type.ALL_WORD.name())) {
                // Same split rules as ANY_WORD, including the empty word produced by repeated
                // spaces.
                String[] split = searchKeyword.split("\\s");
                // ALL_WORD: the same clause joined by AND, so the name must contain every word, in
                // any order.
                return Book.getDao().queryRaw("SELECT DISTINCT Book.id ,Book.name ,Book.brief ,Book.is_active ,Book.is_favorite ,Book.is_text_downloaded ,Book.image_url "
                        + ",Book.pdf_url ,Book.content_updated_date ,Book.has_text_content ,Book.is_collection ,Book.language_key "
                        + ",Book.main_category_id ,Book.parent_collection_book_id ,Book.original_related_book_id ,Book.updated_date FROM "
                        + "Book INNER JOIN BooksCategories ON Book.id = BooksCategories.book_id WHERE "
                        + "Book.language_key = ? AND "
                        + "Book.is_active = 1 "
                        + getCondition(split, "Book", "name", " AND "), new RawRowMapper<Book>() {
                    @Override
                    public Book mapRow(String[] columnNames, String[] resultColumns) {
                        return Book.getBook(columnNames, resultColumns);
                    }
                }, getConditionArguments(selectedLanguage, split)).getResults();

            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        // Reached after a logged exception, or when searchType names none of the three search
        // types.
        return new ArrayList<>();
    }

    /**
     * ORMLite's queryForId gives null when no row has this id, while a failure gives a freshly
     * constructed Book, so callers can receive either.
     */
    protected static Book getBook(int id) {
        try {
            return Book.getDao().queryForId(id);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return new Book();
    }

    /**
     * Returns the first book, active or not, whose parent_collection_book_id is collectionId, in
     * whatever order the database yields; null when there is none and a new Book on failure.
     */
    protected static Book getBookFromCollection(int collectionId) {
        try {
            return Book.getDao().queryBuilder().where().eq(Book.COLUMN_PARENT_COLLECTION_BOOK_ID,collectionId).queryForFirst();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return new Book();
    }


    /**
     * Counts active books that are not collections, across all languages. COUNT always yields
     * exactly one row, which the mapper reads as an Integer from its first column; the value is
     * widened to long, and 0 is returned after a logged failure.
     */
    protected static long getAllBooksCount() {
        try {
            return (int) Book.getDao().queryRaw("SELECT COUNT(DISTINCT Book.id ) FROM "
                    + "Book WHERE Book.is_active = 1  And Book.is_collection = 0" ,  new RawRowMapper<Integer>() {

                @Override
                public Integer mapRow(String[] columnNames, String[] resultColumns) {
                    return Integer.valueOf(resultColumns[0]);
                }
            }).getResults().get(0);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return 0;
    }

    /**
     * With a language, returns all active books of that language, collection members included.
     * With a null or empty language it joins BookPerson and Person instead, so only books linked
     * to at least one existing person appear, in any language. The list starts empty, so a failure
     * returns it unchanged.
     */
    protected static List<Book> getAllBooks(String selectedLanguage) {
        List<Book> books = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(selectedLanguage)) {
                books = Book.getDao().queryRaw("SELECT DISTINCT Book.id ,Book.name ,Book.brief ,Book.is_active ,Book.is_favorite ,Book.is_text_downloaded ,Book.image_url "
                        + ",Book.pdf_url ,Book.content_updated_date ,Book.has_text_content ,Book.is_collection ,Book.language_key "
                        + ",Book.main_category_id ,Book.parent_collection_book_id ,Book.original_related_book_id ,Book.updated_date  FROM "
                        + "Book WHERE Book.language_key = ?"
                        + " AND Book.is_active = 1 ", new RawRowMapper<Book>() {
                    @Override
                    public Book mapRow(String[] columnNames, String[] resultColumns) {
                        return Book.getBook(columnNames, resultColumns);
                    }
                }, selectedLanguage).getResults();
            } else {
                books = Book.getDao().queryRaw("SELECT DISTINCT Book.id ,Book.name ,Book.brief ,Book.is_active ,Book.is_favorite ,Book.is_text_downloaded ,Book.image_url "
                        + ",Book.pdf_url ,Book.content_updated_date ,Book.has_text_content ,Book.is_collection ,Book.language_key "
                        + ",Book.main_category_id ,Book.parent_collection_book_id ,Book.original_related_book_id ,Book.updated_date  FROM "
                        + "Book INNER JOIN BookPerson"
                        + " ON Book.id = BookPerson.book_id INNER JOIN Person ON "
                        + "BookPerson.person_id = Person.id WHERE Book.is_active = 1 ", new RawRowMapper<Book>() {
                    @Override
                    public Book mapRow(String[] columnNames, String[] resultColumns) {
                        return Book.getBook(columnNames, resultColumns);
                    }
                }).getResults();
            }


        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return books;
    }

    /**
     * A failure reads as false, the same as an absent id.
     */
    protected static boolean idExists(int bookID) {
        try {
            return Book.getDao().idExists(bookID);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return false;
    }

    /**
     * Sets only the downloaded column of one book. An id with no row does nothing, and exceptions
     * are not caught here but reach the caller; BooksPersistor wraps them in RuntimeException.
     */
    public static void updateDownloadedStatus(int bookId, boolean downloadedStatus) throws SQLException, Exception {

        Dao<Book, Integer> bookDao = Book.getDao();

        if (bookDao.idExists(bookId)) {
            UpdateBuilder<Book, Integer> bookUpdateBuilder = bookDao.updateBuilder();
            bookUpdateBuilder.where().eq(Book.COLUMN_ID, bookId);
            bookUpdateBuilder.updateColumnValue(Book.COLUMN_IS_DOWNLOADED,  downloadedStatus);
            bookUpdateBuilder.update();
        }
    }

    /**
     * Same pattern as updateDownloadedStatus, for the favourite column: no effect for an unknown
     * id, and exceptions go to the caller.
     */
    public static void updateFavouriteStatus(int bookId, boolean favouriteStatus) throws SQLException, Exception {
        Dao<Book, Integer> bookDao = Book.getDao();

        if (bookDao.idExists(bookId)) {
            UpdateBuilder<Book, Integer> bookUpdateBuilder = bookDao.updateBuilder();
            bookUpdateBuilder.where().eq(Book.COLUMN_ID, bookId);
            bookUpdateBuilder.updateColumnValue(Book.COLUMN_IS_FAVORITE,  favouriteStatus);
            bookUpdateBuilder.update();
        }
    }

    // Builds one "like ?" clause per word, joined by wantedCondition; values come from getConditionArguments.
    private static String getCondition(String[] split, String tableBookName, String columnName, String wantedCondition) {
        String condition = "";
        // With no words the result stays empty, so the query keeps only its language and active
        // filters. The leading AND attaches the group to the conditions before it, and the
        // parentheses keep an OR list from escaping them.
        if (split.length > 0) {
            condition = " AND ( " + tableBookName + "." + columnName + " like ? ";
            // The first word's test is already written, so the loop starts at 1 and puts the
            // connector before each further test; three words give three placeholders.
            for (int i = 1; i < split.length; i++) {
                condition += (wantedCondition + " " + tableBookName + "." + columnName + " like ? ");
            }
            condition += " ) ";
        }
        return condition;
    }

    // Query arguments for the language placeholder followed by one pattern per word.
    private static String[] getConditionArguments(String selectedLanguage, String[] split) {
        // One slot more than the words, because the language placeholder comes before the word
        // placeholders in the queries that use these arguments. The count must match what
        // getCondition produced for the same split.
        String[] arguments = new String[split.length + 1];
        arguments[0] = selectedLanguage;
        for (int i = 0; i < split.length; i++) {
            arguments[i + 1] = "%" + split[i] + "%";
        }
        return arguments;
    }

    /**
     * Returns active favourite books linked to at least one existing person through BookPerson,
     * optionally limited to one language. selectedLanguage must not be null: isEmpty runs before
     * the try block, so that exception reaches the caller.
     */
    public static List<Book> getFavouriteBooks(Context context, String selectedLanguage) {
        String bookLanguage = "";
        String[] arguments = new String[0];
        // The language condition and its argument are added together, so the number of ?
        // placeholders equals the number of arguments; with no language the argument array is
        // empty.
        if (!selectedLanguage.isEmpty()) {
            bookLanguage = "Book.language_key = ? AND ";
            arguments = new String[]{selectedLanguage};
        }
        try {
            return Book.getDao().queryRaw("SELECT DISTINCT Book.id ,Book.name ,Book.brief ,Book.is_active ,Book.is_favorite ,Book.is_text_downloaded ,Book.image_url "
                    + ",Book.pdf_url ,Book.content_updated_date ,Book.has_text_content ,Book.is_collection ,Book.language_key "
                    + ",Book.main_category_id ,Book.parent_collection_book_id ,Book.original_related_book_id ,Book.updated_date  FROM "
                    + "Book INNER JOIN BookPerson"
                    + " ON Book.id = BookPerson.book_id INNER JOIN Person ON "
                    + "BookPerson.person_id = Person.id WHERE " + bookLanguage + "Book.is_active = 1 "
                    + " AND Book.is_favorite = 1 ", new RawRowMapper<Book>() {
                @Override
                public Book mapRow(String[] columnNames, String[] resultColumns) {
                    return Book.getBook(columnNames, resultColumns);
                }
            }, arguments).getResults();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        // Reached only after a logged failure.
        return new ArrayList<>();
    }
}
