/*
 * A level-five heading row, the leaf level of the content tree, stored in the shared Content table
 * with type id 5. Jackson fills it from JSON, where "header4" gives the parent H4 and "h5id" the
 * web id. As a DataSource it reports its web id, title, body text and type name, and it has no
 * children. Its DAO is typed to H5 over the same table the other levels use.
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

public class H5 extends Content implements DataSource{


    public static final String JSON_PARENT_ID = "header4";

    public static final String JSON_WEB_ID = "h5id";

    public static final String TYPE_NAME = "H5";
    public static final int TYPE_ID = 5;   //always h5 in this level

    /**
     * Holds the web id of the parent H4 row.
     */
    @JsonProperty(JSON_PARENT_ID)
    @DatabaseField(columnName=COLUMN_PARENT_ID)
    private Integer parentId;

    /**
     * Writable mapping of the webId column, shadowing Content's read-only copy.
     */
    @JsonProperty(JSON_WEB_ID)
    @DatabaseField(columnName=COLUMN_WEB_ID)
    private Integer webId;

    private static volatile Dao<H5, Integer> sDao;
    /**
     * Created once, lazily, with double-checked locking on a volatile field.
     */
    public static Dao<H5, Integer> getDao() throws Exception {
        if (sDao == null) {
            synchronized (H5.class) {
                if (sDao == null) {
                    sDao = DataBaseHelper.getDefaultInstance().getDao(H5.class);
                }
            }
        }
        return sDao;
    }

    public H5() {
        // Every H5 object, parsed or loaded, is tagged as type 5.
        setTypeId(TYPE_ID);
    }


    @Override
    public List<DataSource> getDataSourceChilds() {
        // A leaf returns null rather than an empty list, so code walking the tree must check for
        // null.
        return null;
    }

    @Override
    public Integer getDataSourceContentId() {
        // Uses the server's web id, the same id the parent H4 refers to.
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
        // The reader level equals the type id, so this level is 5.
        return TYPE_ID;
    }
}
