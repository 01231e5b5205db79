/*
 * Base mapping for the single Content table that holds index, chapter, H4 and H5 rows, told apart
 * by the typeId column. Jackson reads fields by the JSON names and ORMLite stores them by the
 * column names, and the two sets differ (e.g. JSON "book" goes to column bookId). Fields common to
 * every level live here. Each subclass adds its own parentId and webId mapped to the shared
 * columns and sets typeId in its constructor. The table-wide DAO here sees rows of every type.
 */
package com.evvavik.alqalam.data.persistor.database.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.evvavik.alqalam.data.persistor.database.BaseTable;
import com.newline.robo.robospice.db.DataBaseHelper;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = Content.TABLE_CONTENT)


public class Content extends BaseTable {
    public static final String TABLE_CONTENT = "Content";

    /**
     * Column names are shared with the subclasses, whose own fields map to the same columns.
     */
    public final static String COLUMN_ID = "id";
    public final static String COLUMN_BOOK_ID = "bookId";
    public final static String COLUMN_ORDER = "order";
    public final static String COLUMN_LANGUAGE = "language";
    public final static String COLUMN_TYPE_ID = "typeId";
    public final static String COLUMN_PARENT_ID = "parentId";
    public final static String COLUMN_WEB_ID = "webId";
    public final static String COLUMN_ACTIVE = "active";
    public final static String COLUMN_TITLE = "title";
    public final static String COLUMN_CONTENT = "content";

    /**
     * Keys in the server's JSON; unknown keys are ignored by the class annotation.
     */
    public final static String JSON_ORDER = "order";
    public final static String JSON_BOOK_ID = "book";
    public final static String JSON_LANGUAGE = "lang";
    public final static String JSON_ACTIVE = "active";
    public final static String JSON_TITLE = "title";
    public final static String JSON_CONTENT = "content";

    /**
     * Local key made by the database; it differs from the server's webId.
     */
    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    private Integer id;

    @JsonProperty(JSON_ORDER)
    @DatabaseField(columnName = COLUMN_ORDER)
    private int order;

    @JsonProperty(JSON_LANGUAGE)
    @DatabaseField(columnName = COLUMN_LANGUAGE)
    private String language;

    @JsonProperty(JSON_BOOK_ID)
    @DatabaseField(columnName = COLUMN_BOOK_ID)
    private Integer bookId;

    /**
     * Not in the JSON: subclass constructors set it to 1 for Index, 2 for Chapter, 4 for H4 and 5
     * for H5.
     */
    @DatabaseField(columnName = COLUMN_TYPE_ID)
    private Integer typeId;

    /**
     * Each subclass maps this column again with its own webId field, so this copy is only read:
     * inserts and updates write the subclass's value once.
     */
    @DatabaseField(columnName = COLUMN_WEB_ID, readOnly = true)
    private Integer webId;

    /**
     * Kept as text exactly as the server sends it.
     */
    @JsonProperty(JSON_ACTIVE)
    @DatabaseField(columnName = COLUMN_ACTIVE)
    private String active;

    @JsonProperty(JSON_TITLE)
    @DatabaseField(columnName = COLUMN_TITLE)
    private String title;

    @JsonProperty(JSON_CONTENT)
    @DatabaseField(columnName = COLUMN_CONTENT)
    private String content;

    private static volatile Dao<Content, Integer> sDao;
    /**
     * Named apart from the subclasses' getDao because a static getDao here with a different Dao
     * type would clash with theirs; queries through this DAO return rows of every level as plain
     * Content. Creation uses the same double-checked locking as the subclasses.
     */
    public static Dao<Content, Integer> getContentDao() throws Exception {
        if (sDao == null) {
            synchronized (Content.class) {
                if (sDao == null) {
                    sDao = DataBaseHelper.getDefaultInstance().getDao(Content.class);
                }
            }
        }
        return sDao;
    }
    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Integer getBookId() {
        return bookId;
    }

    public void setBookId(Integer bookId) {
        this.bookId = bookId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getTypeId() {
        return typeId;
    }

    public void setTypeId(Integer typeId) {
        this.typeId = typeId;
    }

    /**
     * Gives the value read from the column; subclasses override this to use their own writable
     * field.
     */
    public Integer getWebId() {
        return webId;
    }

    public void setWebId(Integer webId) {
        this.webId = webId;
    }
}
