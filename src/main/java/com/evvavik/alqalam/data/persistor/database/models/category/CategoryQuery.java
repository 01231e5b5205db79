/*
 * Reads and writes Category rows through the shared DAO from Category. It provides single and
 * batched upserts keyed by id, lookup by id, every category in priority order, and joins with
 * CategoryLanguage that keep only categories named in a given language. Each method catches
 * exceptions, logs the message under TAG and returns null, false or 0 instead of rethrowing, so
 * callers must check for those values.
 */
package com.evvavik.alqalam.data.persistor.database.models.category;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.evvavik.alqalam.business.Locale;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class CategoryQuery {

    private static final String TAG = CategoryQuery.class.getName();

    /**
     * createOrUpdate inserts when no row has this id and updates otherwise; a failure is only
     * logged, and the caller is not told.
     */
    protected static void update(Category category) {
        try {

            Category.getDao().createOrUpdate(category);

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Upserts every category by id inside one callBatchTasks call. Returns true once the loop
     * ends, or false after logging if getDao or any upsert throws.
     */
    protected static boolean update(final List<Category> categoryList) {

        try {
            final Dao dao = Category.getDao();
            dao.callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {

                    for (Category category : categoryList) {
                        dao.createOrUpdate(category);
                    }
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
     * Returns null when no row has this id or when the query throws.
     */
    protected static Category getCategory(int id) {
        Category category = null;
        try {
            category = Category.getDao().queryForId(id);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return category;
    }

    /**
     * Unlike the CategoryLanguage version, this returns the Category rows themselves and has no
     * ORDER BY, so rows come back in whatever order the database yields. The INNER JOIN drops
     * children that have no name in the language.
     */
    protected static List<Category> getChildrenOfCategory(int parentCategoryId, String selectedLanguage) {
        List<Category> list = null;

        try {

            GenericRawResults<Category> rawResults =
                    Category.getDao().queryRaw(
                            "SELECT "
                                    + " * "
                                    + "FROM "
                                    + Category.TABLE_CATEGORY
                                    + " INNER JOIN " + CategoryLanguage.TABLE_CATEGORY_LANGUAGE + "" +
                                    " ON " + Category.TABLE_CATEGORY + "." + Category.COLUMN_ID + "=" + CategoryLanguage.TABLE_CATEGORY_LANGUAGE + "." + CategoryLanguage.COLUMN_CATEGORY_ID +
                                    " WHERE " + CategoryLanguage.TABLE_CATEGORY_LANGUAGE + "." + CategoryLanguage.COLUMN_LANGUAGE_KEY + " = ?"
                                    + "  and " + Category.TABLE_CATEGORY + "." + Category.COLUMN_PARENT_ID + " = " + parentCategoryId
                            , new RawRowMapper<Category>() {
                                public Category mapRow(String[] columnNames, String[] resultColumns) {
                                    // Category.COLUMN_ID is "id", which appears in both joined
                                    // tables; indexOf picks the first one, Category.id, because
                                    // Category's columns come first in SELECT *.
                                    return new Category(Integer.parseInt(resultColumns[Arrays.asList(columnNames).indexOf(Category.COLUMN_ID)]), Integer.parseInt(resultColumns[Arrays.asList(columnNames).indexOf(Category.COLUMN_LEVEL)]), Integer.parseInt(resultColumns[Arrays.asList(columnNames).indexOf(Category.COLUMN_PARENT_ID)])
                                            , Integer.parseInt(resultColumns[Arrays.asList(columnNames).indexOf(Category.COLUMN_PRIORITY)]));
                                }
                            }, String.valueOf(selectedLanguage));
            list = rawResults.getResults();

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return list;
    }

    /**
     * No language filter is applied, so every Category row is returned, sorted by priority
     * ascending and then by id to break ties. For example, ids 7, 9 and 4 with priorities 2, 1 and
     * 1 come out in the order 4, 9, 7.
     */
    protected static List<Category> getAllCategories() {
        List<Category> list = null;

        try {

            QueryBuilder<Category, Integer> queryBuilder = Category.getDao().queryBuilder();

            queryBuilder.orderBy(Category.COLUMN_PRIORITY, true);
            queryBuilder.orderBy(Category.COLUMN_ID, true);

            list = queryBuilder.query();

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return list;
    }


    /**
     * Returns how many Category rows with this id have a name in the current language from Locale.
     * Because the id is unique and each (category, language) pair is unique, the result is 0 or 1.
     * It is also 0 when the query throws.
     */
    public static int getBookNumbers(int categoryID) {

        List<Category> list = null;
        try {
            GenericRawResults<Category> rawResults =
                    Category.getDao().queryRaw(
                            "SELECT "
                                    + " * "
                                    + "FROM "
                                    + Category.TABLE_CATEGORY
                                    + " INNER JOIN " + CategoryLanguage.TABLE_CATEGORY_LANGUAGE + "" +
                                    " ON " + Category.TABLE_CATEGORY + "." + Category.COLUMN_ID + "=" + CategoryLanguage.TABLE_CATEGORY_LANGUAGE + "." + CategoryLanguage.COLUMN_CATEGORY_ID +
                                    " WHERE " + CategoryLanguage.TABLE_CATEGORY_LANGUAGE + "." + CategoryLanguage.COLUMN_LANGUAGE_KEY + " = ?"
                                    + " and " + Category.TABLE_CATEGORY + "." + Category.COLUMN_ID + " = " + categoryID

                            , new RawRowMapper<Category>() {
                                public Category mapRow(String[] columnNames, String[] resultColumns) {
                                    return new Category(Integer.parseInt(resultColumns[Arrays.asList(columnNames).indexOf(Category.COLUMN_ID)]), Integer.parseInt(String.valueOf(Arrays.asList(columnNames).indexOf(Category.COLUMN_LEVEL))), Integer.parseInt(resultColumns[Arrays.asList(columnNames).indexOf(Category.COLUMN_PARENT_ID)])
                                            , Integer.parseInt(resultColumns[Arrays.asList(columnNames).indexOf(Category.COLUMN_PRIORITY)]));
                                }
                            }, String.valueOf(Locale.getCurrentSelectedLanguage()));

            list = rawResults.getResults();
            return list.size();

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return 0;
        }
    }

}
