/*
 * Stores and queries per-language category names: each row ties a category id and a language key
 * to a display name, with at most one row per pair. update upserts batches by that pair. The read
 * methods build ORMLite queries or raw SQL joins against Category, BooksCategories and Book, and
 * map the rows back into objects by column name. All database access goes through one lazily
 * created shared DAO. Every query method catches its exceptions, logs them and returns null, or 0
 * for the count. Instances are also Parcelable so they can pass between Android components.
 */
package com.evvavik.alqalam.data.persistor.database.models.category;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.data.persistor.database.BaseTable;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.newline.robo.robospice.db.DataBaseHelper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@DatabaseTable(tableName = CategoryLanguage.TABLE_CATEGORY_LANGUAGE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CategoryLanguage extends BaseTable implements Parcelable {

    public final static String TABLE_CATEGORY_LANGUAGE = "CategoryLanguage";
    public final static String COLUMN_CATEGORY_ID = "category_id";
    public final static String COLUMN_LANGUAGE_KEY = "language_key";
    public final static String COLUMN_NAME = "name";
    public final static String JSON_ID = "categoryId";
    public final static String JSON_LANGUAGE_KEY = "lang";
    public final static String JSON_NAME = "name";
    /**
     * Rebuilds instances from a Parcel through the protected constructor; newArray is part of the
     * Parcelable contract.
     */
    public static final Creator<CategoryLanguage> CREATOR = new Creator<CategoryLanguage>() {
        @Override
        public CategoryLanguage createFromParcel(Parcel in) {
            return new CategoryLanguage(in);
        }

        @Override
        public CategoryLanguage[] newArray(int size) {
            return new CategoryLanguage[size];
        }
    };
    private static final String TAG = CategoryLanguage.class.getName();
    /**
     * Shared DAO for this table, set once by getDao with double-checked locking; volatile makes
     * other threads see the fully assigned reference.
     */
    private static volatile Dao<CategoryLanguage, Integer> sDao = null;
    @DatabaseField(generatedId = true, columnName = "id")
    private int id;
    /**
     * Together with languageKey this forms a unique combination, so a category has at most one
     * name per language and a join on category_id plus a language filter matches at most one row
     * per category.
     */
    @SerializedName(JSON_ID)
    @DatabaseField(columnName = COLUMN_CATEGORY_ID, uniqueCombo = true)
    private Integer categoryId;
    @SerializedName(JSON_LANGUAGE_KEY)
    @DatabaseField(columnName = COLUMN_LANGUAGE_KEY, uniqueCombo = true)
    private String languageKey;
    @SerializedName(JSON_NAME)
    @DatabaseField(columnName = COLUMN_NAME)
    private String name;

    //flag for view 2 detect if this category have children
    private boolean isLeaf;

    /**
     * ORMLite instantiates rows through this constructor before setting their fields.
     */
    public CategoryLanguage() {

    }

    public CategoryLanguage(Integer categoryId, String languageKey, String name) {
        this.categoryId = categoryId;
        this.languageKey = languageKey;
        this.name = name;
    }

    public CategoryLanguage(Integer categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them (category id, language key,
     * name); id and isLeaf are not parceled, so they come back as 0 and false.
     */
    protected CategoryLanguage(Parcel in) {
        categoryId = in.readInt();
        languageKey = in.readString();
        name = in.readString();
    }

    public static Dao<CategoryLanguage, Integer> getDao() throws Exception {
        if (null == sDao) {
            synchronized (CategoryLanguage.class) {
                if (null == sDao) {
                    // Gets a singleton instance for the database helper.
                    DataBaseHelper dataBaseHelper = DataBaseHelper.getDefaultInstance();
                    sDao = dataBaseHelper.getDao(CategoryLanguage.class);
                }
            }
        }
        return sDao;
    }

    /**
     * @return flag to detect if this category have children
     */
    public boolean isLeaf() {
        return isLeaf;
    }

    /**
     * @param isLeaf flag to detect if this category have children
     */
    public void setLeaf(boolean isLeaf) {
        this.isLeaf = isLeaf;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public String getLanguageKey() {
        return languageKey;
    }

    public void setLanguageKey(String languageKey) {
        this.languageKey = languageKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeInt unboxes categoryId, so categoryId must be non-null before the object is
        // parceled.
        dest.writeInt(categoryId);
        dest.writeString(languageKey);
        dest.writeString(name);
    }

    /**
     * Upserts each entry, keyed by (categoryId, languageKey), inside one ORMLite batch task.
     * Returns true once the whole list is processed, or false after logging if getDao or any step
     * throws.
     */
    protected static boolean update(final List<CategoryLanguage> categoryLanguageList) {

        try {
            final Dao dao = getDao();
            dao.callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {

                    for (CategoryLanguage category : categoryLanguageList) {

                        // A null here means either no stored row or a failed lookup, and both lead
                        // to create.
                        CategoryLanguage oldCategory = getCategory(category.getCategoryId(), category.getLanguageKey());

                        if (oldCategory == null) {
                            dao.create(category);

                        } else {
                            // An incoming object carries the default id 0, so the stored row's
                            // generated id is copied first; otherwise update would not target the
                            // existing row.
                            category.setId(oldCategory.getId());

                            dao.update(category);
                        }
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
     * Returns the first row matching both the category id and the language key, or null when none
     * matches or the query throws.
     */
    protected static CategoryLanguage getCategory(int categoryId, String selectedLanguage) {
        CategoryLanguage category = null;
        try {
            QueryBuilder<CategoryLanguage, Integer> statementBuilder = getDao().queryBuilder();
            statementBuilder.where().eq(COLUMN_CATEGORY_ID, categoryId).and().eq(COLUMN_LANGUAGE_KEY, selectedLanguage).query();
            category = statementBuilder.queryForFirst();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return category;
    }

    /**
     * Returns the children of the given category ID in the given language.
     * The returned list will be sorted by category priority, ASC.
     */
    protected static List<CategoryLanguage> getChildrenOfCategory(int parentCategoryId, String selectedLanguage) {

        List<CategoryLanguage> list = null;
        try {
            // The language is bound to the ? placeholder, while the int parent id is concatenated
            // directly. The INNER JOIN drops children that have no name in this language, and
            // ORDER BY priority with no direction sorts ascending.
            String sqlQuery = "SELECT * FROM " + Category.TABLE_CATEGORY + " INNER JOIN " + TABLE_CATEGORY_LANGUAGE + " ON " + Category.TABLE_CATEGORY + "." + Category.COLUMN_ID + " = " + TABLE_CATEGORY_LANGUAGE + "." + CategoryLanguage.COLUMN_CATEGORY_ID +
                    " WHERE " + TABLE_CATEGORY_LANGUAGE + "." + CategoryLanguage.COLUMN_LANGUAGE_KEY + " = ?"
                    + " AND " + Category.TABLE_CATEGORY + "." + Category.COLUMN_PARENT_ID + " = " + parentCategoryId +
                    " order by " + Category.TABLE_CATEGORY + "." + Category.COLUMN_PRIORITY + " ";



            GenericRawResults<CategoryLanguage> rawResults =
                    getDao().queryRaw(sqlQuery, new RawRowMapper<CategoryLanguage>() {
                        public CategoryLanguage mapRow(String[]  columnNames, String[] resultColumns) {
                            // Columns are found by name because SELECT * over the join returns
                            // both tables' columns. category_id, language_key and name occur only
                            // in CategoryLanguage, so indexOf finds them without ambiguity. The
                            // mapped objects carry id 0 and isLeaf false.
                            return new CategoryLanguage(Integer.parseInt(resultColumns[Arrays.asList(columnNames).indexOf(CategoryLanguage.COLUMN_CATEGORY_ID)]), resultColumns[Arrays.asList(columnNames).indexOf(CategoryLanguage.COLUMN_LANGUAGE_KEY)], resultColumns[Arrays.asList(columnNames).indexOf(CategoryLanguage.COLUMN_NAME)]);
                        }
                    }, String.valueOf(selectedLanguage));

            // getResults reads every row into a list; if anything throws, list stays null and null
            // is returned.
            list = rawResults.getResults();

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return list;
    }


    /**
     * Matches names that contain the keyword anywhere, in the language from
     * Locale.getCurrentSelectedLanguage rather than a parameter. Any % or _ in the keyword also
     * acts as a LIKE wildcard. Returns null on failure.
     */
    protected static List<CategoryLanguage> search(String keyword) {

        List<CategoryLanguage> list = null;

        try {

            QueryBuilder<CategoryLanguage, Integer> statementBuilder = getDao().queryBuilder();
            list = statementBuilder.where().like(COLUMN_NAME, "%" + keyword + "%").and().eq(COLUMN_LANGUAGE_KEY, Locale.getCurrentSelectedLanguage()).query();

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return list;
    }

    /**
     * This method retrieves all the categories that have a name in the given language, along with some of their details.
     */
    protected static List<Category> getAllCategories(String selectedLanguage) {

        List<Category> list = null;

        try {

            // Returns one Category per category that has a name row in the given language; the
            // language is the only bound parameter.
            GenericRawResults<Category> rawResults =
                    Category.getDao().queryRaw(
                            "SELECT "
                                    + " * "
                                    + "FROM "
                                    + Category.TABLE_CATEGORY
                                    + " INNER JOIN " + TABLE_CATEGORY_LANGUAGE + "" +
                                    " ON " + Category.TABLE_CATEGORY + "." + Category.COLUMN_ID + " = " + TABLE_CATEGORY_LANGUAGE + "." + CategoryLanguage.COLUMN_CATEGORY_ID +
                                    " WHERE " + TABLE_CATEGORY_LANGUAGE + "." + CategoryLanguage.COLUMN_LANGUAGE_KEY + " = ?", new RawRowMapper<Category>() {
                                    public Category mapRow(String[] columnNames, String[] resultColumns) {
                                        // "id" exists in both tables and indexOf returns the first
                                        // match, which is Category.id because SELECT * lists
                                        // Category's columns first in this join. level, parent_id
                                        // and priority exist only in Category.
                                        return new Category(Integer.parseInt(resultColumns[Arrays.asList(columnNames).indexOf(Category.COLUMN_ID)]), Integer.parseInt(resultColumns[Arrays.asList(columnNames).indexOf(Category.COLUMN_LEVEL)]), Integer.parseInt(resultColumns[Arrays.asList(columnNames).indexOf(Category.COLUMN_PARENT_ID)]), Integer.parseInt(resultColumns[Arrays.asList(columnNames).indexOf(Category.COLUMN_PRIORITY)]));
                                    }
                                }, String.valueOf(selectedLanguage));
            list = rawResults.getResults();

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return list;
    }


    /**
     * Lists the category names linked to the book through BooksCategories, in the given language;
     * the book id is concatenated and the language is bound. getCategoriesAsString joins this list
     * into one string, and a null result means the query failed.
     */
    protected static List<CategoryLanguage> getCategories(Book book, String selectedLanguage) {
        List<CategoryLanguage> list = null;

        try {

            GenericRawResults<CategoryLanguage> rawResults =
                    getDao().queryRaw(
                            "SELECT "
                                    + "* "
                                    + "FROM "
                                    + TABLE_CATEGORY_LANGUAGE + " INNER JOIN BooksCategories "
                                    + " ON " + TABLE_CATEGORY_LANGUAGE + "." + CategoryLanguage.COLUMN_CATEGORY_ID + " = BooksCategories.category_id " + " WHERE " + TABLE_CATEGORY_LANGUAGE + "." + CategoryLanguage.COLUMN_LANGUAGE_KEY + " = ?"
                                    + " AND BooksCategories.book_id = " + book.getId(), new RawRowMapper<CategoryLanguage>() {
                                    public CategoryLanguage mapRow(String[] columnNames, String[] resultColumns) {
                                        return new CategoryLanguage(Integer.parseInt(resultColumns[Arrays.asList(columnNames).indexOf(CategoryLanguage.COLUMN_CATEGORY_ID)]), resultColumns[Arrays.asList(columnNames).indexOf(CategoryLanguage.COLUMN_LANGUAGE_KEY)], resultColumns[Arrays.asList(columnNames).indexOf(CategoryLanguage.COLUMN_NAME)]);
                                    }
                                }, String.valueOf(selectedLanguage));
            list = rawResults.getResults();

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return list;
    }

    /**
     * Counts active, non-collection books in selectedLanguage that are linked to categoryID, but
     * only when the category has a name in that language; otherwise the join has no rows and the
     * count is 0. For example, a category linked to three active non-collection books and one
     * inactive book gives 3. Returns 0 when the query throws.
     */
    public static Integer getBookNumbers(int categoryID, String selectedLanguage) {

        List<Integer> list = null;

        try {
            GenericRawResults<Integer> rawResults =
                    getDao().queryRaw(
                            "SELECT "
                                    + "COUNT(*) "
                                    + "FROM "
                                    + "Book INNER JOIN BooksCategories"
                                    + " ON Book.id = BooksCategories.book_id" +
                                    " INNER JOIN " + TABLE_CATEGORY_LANGUAGE + " ON BooksCategories.category_id = " + TABLE_CATEGORY_LANGUAGE + "." + CategoryLanguage.COLUMN_CATEGORY_ID +
                                    " WHERE " + TABLE_CATEGORY_LANGUAGE + "." + CategoryLanguage.COLUMN_LANGUAGE_KEY + " = ?"
                                    + " AND " + CategoryLanguage.TABLE_CATEGORY_LANGUAGE + "." + CategoryLanguage.COLUMN_CATEGORY_ID + " = " + categoryID + ""
                                    + " AND Book.is_active = 1"
                                    + "  " + "AND Book.is_collection = 0"
                                    + " " + "AND Book.language_key = ?",
                                    new RawRowMapper<Integer>() {
                                    public Integer mapRow(String[] columnNames, String[] resultColumns) {
                                        return Integer.valueOf(resultColumns[0]);
                                    }
                                }, String.valueOf(selectedLanguage), String.valueOf(selectedLanguage));
            list = rawResults.getResults();
            // COUNT(*) without GROUP BY yields exactly one row, so index 0 holds the count that
            // the mapper parsed from the first column.
            return list.get(0);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return 0;
        }
    }
}
