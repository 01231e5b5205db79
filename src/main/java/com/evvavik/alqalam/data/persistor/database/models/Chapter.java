/*
 * A chapter row stored in the shared Content table with type id 2. Jackson fills it from JSON,
 * where "index" gives its parent and "cid" its web id. It also serves the reader as a DataSource
 * node whose children are its subjects. The subjects list is neither parsed nor stored, so it is
 * empty until a caller fills it through setSubjects. Each level class keeps its own lazily created
 * DAO typed to itself over the same table.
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

public class Chapter extends Content implements DataSource {


    public static final String JSON_PARENT_ID = "index";

    public static final String JSON_WEB_ID = "cid";

    public static final String TYPE_NAME = "C";
    public static final int TYPE_ID = 2;

    /**
     * Holds the web id of the parent index row; Content declares the column name but no field for
     * it.
     */
    @JsonProperty(JSON_PARENT_ID)
    @DatabaseField(columnName=COLUMN_PARENT_ID)
    private Integer parentId;

    /**
     * This field is the one written to the webId column; the copy in Content is read-only.
     */
    @JsonProperty(JSON_WEB_ID)
    @DatabaseField(columnName=COLUMN_WEB_ID)
    private Integer webId;

    /**
     * Not a column and skipped by Jackson; null until setSubjects is called.
     */
    @JsonIgnore
    List<Subject> subjects;

    private static volatile Dao<Chapter, Integer> sDao;
    /**
     * Double-checked locking: volatile makes a DAO set by one thread visible to others, and the
     * second null check inside the lock stops two threads from both creating it.
     */
    public static Dao<Chapter, Integer> getDao() throws Exception {
        if (sDao == null) {
            synchronized (Chapter.class) {
                if (sDao == null) {
                    sDao = DataBaseHelper.getDefaultInstance().getDao(Chapter.class);
                }
            }
        }
        return sDao;
    }

    public Chapter() {
        // Every chapter built here, whether by Jackson or by the DAO, carries type id 2, which
        // marks its rows in the shared table.
        setTypeId(TYPE_ID);
    }

    @Override
    public List<DataSource> getDataSourceChilds() {
        // The double cast reuses the same subjects list as a DataSource list without copying it,
        // and returns null before setSubjects.
        return (List<DataSource>) (List< ? >) subjects;
    }

    @Override
    public Integer getDataSourceContentId() {
        // The reader identifies nodes by the server's web id, not by the local generated id.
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
    public List<Subject> getSubjects() {
        return subjects;
    }

    @JsonIgnore
    public void setSubjects(List<Subject> subjects) {
        this.subjects = subjects;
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
        return TYPE_ID;
    }
}
