/*
 * A level-four heading row stored in the shared Content table with type id 4. Jackson fills it
 * from JSON, where "subject" gives its parent and "h4id" its web id. It also serves the reader as
 * a DataSource node whose children are the H5 rows placed in it through setH5. That child list is
 * not a column, so loading from the database leaves it null. The DAO is typed to H4 but reads the
 * same table as the other levels.
 */
package com.evvavik.alqalam.data.persistor.database.models;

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

public class H4 extends Content implements DataSource{


    /**
     * Parent link names the subject this heading belongs to.
     */
    public static final String JSON_PARENT_ID = "subject";

    public static final String JSON_WEB_ID = "h4id";

    public static final String TYPE_NAME = "H4";
    public static final int TYPE_ID = 4;

    @JsonProperty(JSON_PARENT_ID)
    @DatabaseField(columnName=COLUMN_PARENT_ID)
    private Integer parentId;

    /**
     * Writable mapping of the webId column; Content's copy is read-only.
     */
    @JsonProperty(JSON_WEB_ID)
    @DatabaseField(columnName=COLUMN_WEB_ID)
    private Integer webId;

    private static volatile Dao<H4, Integer> sDao;
    /**
     * Double-checked locking on a volatile field keeps this to one DAO per process.
     */
    public static Dao<H4, Integer> getDao() throws Exception {
        if (sDao == null) {
            synchronized (H4.class) {
                if (sDao == null) {
                    sDao = DataBaseHelper.getDefaultInstance().getDao(H4.class);
                }
            }
        }
        return sDao;
    }

    public H4() {
        // Marks every H4 built by Jackson or the DAO as type 4 in the shared table.
        setTypeId(TYPE_ID);
    }

    /**
     * Not stored in the database; stays null until setH5.
     */
    List<H5> h5List;

    @Override
    public List<DataSource> getDataSourceChilds() {
        // The same list is reused as a DataSource list without copying; this is null before setH5.
        return (List<DataSource>) (List< ? >) h5List;
    }

    @Override
    public Integer getDataSourceContentId() {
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

public void setH5(List<H5> h5List){
    this.h5List=h5List;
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

    public List<H5> getH5(){
        return h5List;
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
