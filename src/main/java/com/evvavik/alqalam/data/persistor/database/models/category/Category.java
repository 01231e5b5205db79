/*
 * ORMLite-mapped row of the Category table that Jackson can also fill from JSON, holding a
 * category's level, parent id and sort priority, keyed by its numeric id. One lazily created
 * shared DAO serves every query on this table. That includes the raw joins in CategoryQuery and
 * CategoryLanguage, which rebuild instances through the four-argument constructor.
 */
package com.evvavik.alqalam.data.persistor.database.models.category;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.evvavik.alqalam.data.persistor.database.BaseTable;
import com.newline.robo.robospice.db.DataBaseHelper;

@DatabaseTable(tableName = Category.TABLE_CATEGORY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Category extends BaseTable {

    public final static String TABLE_CATEGORY = "Category";

    public final static String COLUMN_ID = "id";
    public final static String COLUMN_LEVEL = "level";
    public final static String COLUMN_PARENT_ID = "parent_id";
    public final static String COLUMN_PRIORITY = "priority";


    public final static String JSON_ID = "categoryId";
    public final static String JSON_PARENT = "parentId";
    public final static String JSON_LEVEL = "level";
    public final static String JSON_PRIORITY = "priority";

    /**
     * Shared by all threads; volatile so the double-checked locking in getDao never hands out a
     * partly published reference.
     */
    private static volatile Dao<Category, Integer> sDao = null;
    /**
     * Primary key, so createOrUpdate in CategoryQuery matches existing rows by this value and
     * queryForId looks rows up by it.
     */
    @JsonProperty(JSON_ID)
    @DatabaseField(columnName = COLUMN_ID, id = true)
    private Integer id;
    @JsonProperty(JSON_LEVEL)
    @DatabaseField(columnName = COLUMN_LEVEL)
    private int level;
    @JsonProperty(JSON_PARENT)
    @DatabaseField(columnName = COLUMN_PARENT_ID)
    private int parentId;
    @JsonProperty(JSON_PRIORITY)
    @DatabaseField(columnName = COLUMN_PRIORITY)
    private int priority;

    //flag for view 2 detect if this category have children
    private boolean isLeaf;

    /**
     * ORMLite and Jackson build instances through this no-argument constructor and then set the
     * fields.
     */
    public Category() {

    }

    public Category(Integer id, int level, int parentId, int priority) {

        this.id = id;
        this.level = level;
        this.parentId = parentId;
        this.priority = priority;
    }

    public Category(Integer id) {

        this.id = id;
    }

    /**
     * The first null check skips the lock once the DAO exists, and the second stops two threads
     * that both saw null from each creating one. Any exception from the helper propagates, and the
     * query classes catch and log it.
     */
    public static Dao<Category, Integer> getDao() throws Exception {
        if (null == sDao) {
            synchronized (Category.class) {
                if (null == sDao) {
                    // Gets a singleton instance for the database helper.
                    DataBaseHelper dataBaseHelper = DataBaseHelper.getDefaultInstance();
                    sDao = dataBaseHelper.getDao(Category.class);
                }
            }
        }
        return sDao;
    }

    /**
     * @return flag to detect if this category have children
     */
    public boolean isLeaf() {
        // isLeaf carries no DatabaseField annotation, so it is never stored and is false on every
        // instance loaded from the table until setLeaf is called.
        return isLeaf;
    }

    /**
     * @param isLeaf flag to detect if this category have children
     */
    public void setLeaf(boolean isLeaf) {
        this.isLeaf = isLeaf;
    }

    public Integer getId() {

        return id;
    }

    public void setId(Integer id) {

        this.id = id;
    }

    public int getLevel() {

        return level;
    }

    public void setLevel(int level) {

        this.level = level;
    }

    public int getParentId() {

        return parentId;
    }

    public void setParentId(int parentId) {

        this.parentId = parentId;
    }

    public int getPriority() {

        return priority;
    }

    public void setPriority(int priority) {

        this.priority = priority;
    }
}
