/*
 * Represents a content item whose type id is set from TYPE_ID, which Jackson fills from JSON
 * ("sid" for the web id, "chapter" for the parent id) and ORMLite stores in the shared content
 * table. It exposes itself to the reader through DataSource. Its H4 children are held only in
 * memory; callers attach them with setH4, and getDataSourceChilds returns them.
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

@DatabaseTable(tableName = Content.TABLE_CONTENT)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Subject extends Content implements DataSource {
    // Json fields
    public static final String JSON_WEB_ID = "sid";
    public static final String JSON_PARENT_ID = "chapter";

    // Type
    public static final int TYPE_ID = 3;
    public static final String TYPE_NAME = "S";

    /**
     * Has no DatabaseField, so it is never persisted and stays null until setH4 is called.
     */
    List<H4> h4List;

    /**
     * Stamps every instance with this class's type id, so rows written from it carry that type in
     * the shared table.
     */
    public Subject() {
        super.setTypeId(TYPE_ID);
    }

    // Dao
    private static Dao<Subject, Integer> sDao;

    /**
     * The column names come from Content, so this class shares columns with its sibling content
     * types.
     */
    @DatabaseField(columnName = COLUMN_WEB_ID)
    @JsonProperty(JSON_WEB_ID)
    private Integer webId;

    @DatabaseField(columnName = COLUMN_PARENT_ID)
    @JsonProperty(JSON_PARENT_ID)
    private Integer parentId;

    public static Dao<Subject, Integer> getDao() throws Exception {
        synchronized (Subject.class) {
            if (sDao == null) {
                sDao = DataBaseHelper.getDefaultInstance().getDao(Subject.class);
            }
            return sDao;
        }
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

    public void setH4(List<H4> h4List) {
        this.h4List = h4List;
    }

    public List<H4> getH4() {
        return this.h4List;
    }

    @Override
    public List<DataSource> getDataSourceChilds() {
        // The raw cast returns the same list object and does not copy it, so it returns null when
        // setH4 was never called.
        return (List)h4List;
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

    @Override
    public String getDataSourceContentType() {
        return TYPE_NAME;
    }

    /**
     * The level reported to the reader is the same number as the stored type id.
     */
    @Override
    public int getDataSourceLevel() {
        return TYPE_ID;
    }
}
