/*
 * The root level of the content tree, stored in the shared Content table with type id 1 and parent
 * 0. Jackson reads only its web id ("iid") and the common Content fields, and has no parent key at
 * this level. As a DataSource it exposes the chapters placed in it through setChapters, which are
 * neither parsed nor stored. Its DAO is typed to Index over the same table as the other levels.
 */
package com.evvavik.alqalam.data.persistor.database.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.newline.robo.robospice.db.DataBaseHelper;

import java.util.List;

import my.smart.reader.models.DataSource;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = Content.TABLE_CONTENT)

public  class Index extends Content implements DataSource {


    public static final String JSON_WEB_ID = "iid";

    public static final String TYPE_NAME = "I";
    public static final int TYPE_ID = 1;

    /**
     * Not read from JSON; the constructor sets it to 0.
     */
    @DatabaseField(columnName=COLUMN_PARENT_ID)
    private Integer parentId;

    /**
     * Writable mapping of the webId column, shadowing Content's read-only copy.
     */
    @JsonProperty(JSON_WEB_ID)
    @DatabaseField(columnName=COLUMN_WEB_ID)
    private Integer webId;

    /**
     * Not a column and skipped by Jackson; null until setChapters.
     */
    @JsonIgnore
    List<Chapter> chapters;

    private static volatile Dao<Index, Integer> sDao;
    /**
     * Double-checked locking on a volatile field gives one DAO per process.
     */
    public static Dao<Index, Integer> getDao() throws Exception {
        if (sDao == null) {
            synchronized (Index.class) {
                if (sDao == null) {
                    sDao = DataBaseHelper.getDefaultInstance().getDao(Index.class);
                }
            }
        }
        return sDao;
    }

    public Index() {
        setTypeId(TYPE_ID);
        // Parent 0 marks a root row; a value loaded from the database afterwards replaces it.
        setParentId(0);
    }

    @Override
    public List<DataSource> getDataSourceChilds() {
        // Reuses the chapters list as a DataSource list without copying; null before setChapters.
        return (List<DataSource>) (List< ? >) chapters;
    }

    @Override
    public Integer getDataSourceContentId() {
        // Chapters point back to this index through their parentId, read from their "index" JSON
        // key.
        return getWebId();
    }

    @Override
    public String getDataSourceTitle() {
        return getTitle();
    }

    @Override
    public String getDataSourceContent() {
        return getContent();
    }

    @JsonIgnore
    public List<Chapter> getChapters() {
        return chapters;
    }

    @JsonIgnore
    public void setChapters(List<Chapter> chapters) {
        this.chapters = chapters;
    }

    @Override
    public Integer getWebId() {
        return webId;
    }

    @Override
    public void setWebId(Integer webId) {
        this.webId = webId;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    @Override
    public String getDataSourceContentType() {
        return TYPE_NAME;
    }

    @Override
    public int getDataSourceLevel() {
        // The reader level equals the type id, so the root is level 1.
        return TYPE_ID;
    }
}
