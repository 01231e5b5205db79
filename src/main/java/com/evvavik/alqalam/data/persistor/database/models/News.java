/*
 * Holds one news item that Jackson fills from JSON, skipping unknown properties, and that ORMLite
 * stores in the News table. Both dates are parsed from "yyyy-MM-dd HH:mm:ss" strings and persisted
 * as long millisecond values. The public getDao lazily creates one shared DAO, so callers run
 * their own queries with it. equals and hashCode use only the id, so two instances with the same
 * id are equal even if their other fields differ.
 */
package com.evvavik.alqalam.data.persistor.database.models;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.evvavik.alqalam.data.persistor.database.BaseTable;
import com.newline.robo.robospice.db.DataBaseHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

@DatabaseTable(tableName = News.TABLE_NEWS)
@JsonIgnoreProperties(ignoreUnknown = true)
public class News extends BaseTable {
    /**
     * JSON keys and column names differ in several places, for example "ID" to "id", "lang" to
     * "language", "adddate" to "addedDate", "update" to "updateDate" and "image" to "imageFile".
     */
    public static final String JSON_ID = "ID";
    public static final String JSON_FEATURE = "feature";
    public static final String JSON_LANGUAGE = "lang";
    public static final String JSON_TITLE = "title";
    public static final String JSON_ADDED_DATE = "adddate";
    public static final String JSON_UPDATE = "update";
    public static final String JSON_BODY = "body";
    public static final String JSON_IMAGE_FILE = "image";
    public static final String JSON_ACTIVE = "active";
    public static final String JSON_PLACE = "place";
    public static final String JSON_SHORT = "short";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_LANGUAGE = "language";
    public static final String COLUMN_FEATURE = "feature";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_ADDED_DATE = "addedDate";
    public static final String COLUMN_UPDATE_DATE = "updateDate";
    public static final String COLUMN_BODY = "body";
    public static final String COLUMN_IMAGE_FILE = "imageFile";
    public static final String COLUMN_ACTIVE = "active";
    public static final String COLUMN_PLACE = "place";
    public static final String COLUMN_SHORT = "short";

    public static final String TABLE_NEWS = "News";

    private static Dao<News, Integer> sDao;

    /**
     * id = true without generatedId, so the id received in JSON becomes the primary key and must
     * be set before the row is written.
     */
    @DatabaseField(columnName = COLUMN_ID, id = true)
    @JsonProperty(JSON_ID)
    private Integer id;

    @DatabaseField(columnName = COLUMN_FEATURE)
    @JsonProperty(JSON_FEATURE)
    private String feature;

    @DatabaseField(columnName = COLUMN_LANGUAGE)
    @JsonProperty(JSON_LANGUAGE)
    private String language;

    @DatabaseField(columnName = COLUMN_TITLE)
    @JsonProperty(JSON_TITLE)
    private String title;

    /**
     * DATE_LONG stores the Date as epoch milliseconds in a numeric column. The JsonFormat pattern
     * with a US locale is what Jackson uses to parse the incoming string.
     */
    @DatabaseField(columnName = COLUMN_ADDED_DATE, dataType = DataType.DATE_LONG)
    @JsonProperty(JSON_ADDED_DATE)
    @JsonFormat(locale = "us", pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    private Date addedDate;

    @DatabaseField(columnName = COLUMN_UPDATE_DATE, dataType = DataType.DATE_LONG)
    @JsonProperty(JSON_UPDATE)
    @JsonFormat(locale = "us", pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    private Date d_update;

    @DatabaseField(columnName = COLUMN_BODY)
    @JsonProperty(JSON_BODY)
    private String body;

    @DatabaseField(columnName = COLUMN_IMAGE_FILE)
    @JsonProperty(JSON_IMAGE_FILE)
    private String imageFile;

    /**
     * Primitive int, so when the JSON omits "active" the field stays 0.
     */
    @DatabaseField(columnName = COLUMN_ACTIVE)
    @JsonProperty(JSON_ACTIVE)
    private int active;

    @DatabaseField(columnName = COLUMN_PLACE)
    @JsonProperty(JSON_PLACE)
    private int place;

    @DatabaseField(columnName = COLUMN_SHORT)
    @JsonProperty(JSON_SHORT)
    private String shortOfNews;

    public News() {
    }

    /**
     * Because equality uses only the id, an instance built with just an id matches any full News
     * that has the same id.
     */
    public News(Integer id) {
        this.id = id;
    }

    /**
     * Public and context-free, unlike the helper in the language class. The class lock makes
     * creation happen once, and the DAO is then cached for all callers.
     */
    public static Dao<News, Integer> getDao() throws Exception {
        synchronized (News.class) {
            if (sDao == null) {
                sDao = DataBaseHelper.getDefaultInstance().getDao(News.class);
            }
            return sDao;
        }
    }

    /**
     * Formats addedDate with the same pattern used for the JSON input, but with the default locale
     * and time zone; a new formatter per call means none is shared between threads.
     */
    public String getDateOfAdding(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(addedDate);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getAddedDate() {
        return addedDate;
    }

    public void setAddedDate(Date addedDate) {
        this.addedDate = addedDate;
    }

    public Date getD_update() {
        return d_update;
    }

    public void setD_update(Date d_update) {
        this.d_update = d_update;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getImageFile() {
        return imageFile;
    }

    public void setImageFile(String imageFile) {
        this.imageFile = imageFile;
    }

    public Integer getPlace() {
        return place;
    }

    /**
     * The argument is unboxed into the int field, so it must not be null.
     */
    public void setPlace(Integer place) {
        this.place = place;
    }

    public String getShortOfNews() {
        return shortOfNews;
    }

    public void setShortOfNews(String shortOfNews) {
        this.shortOfNews = shortOfNews;
    }

    /**
     * The exact-class check means an instance of a subclass never equals a plain News, even with
     * the same id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        News news = (News) o;

        return id.equals(news.id);

    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
