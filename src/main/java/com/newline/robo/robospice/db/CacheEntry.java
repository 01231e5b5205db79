package com.newline.robo.robospice.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One cached request result: the result's class and cache key, the result as JSON and the time it
 * was saved.
 */
@DatabaseTable(tableName = CacheEntry.TABLE_CACHE_ENTRY)
public class CacheEntry {
    public static final String TABLE_CACHE_ENTRY = "CacheEntry";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_RESULT_CLASS = "resultClass";
    public static final String COLUMN_CACHE_KEY = "cacheKey";
    public static final String COLUMN_DATA = "data";
    public static final String COLUMN_TIMESTAMP = "timestamp";

    /**
     * The result class name and the cache key, so one key can cache results of several classes.
     */
    @DatabaseField(columnName = COLUMN_ID, id = true)
    private String id;

    @DatabaseField(columnName = COLUMN_RESULT_CLASS)
    private String resultClass;

    @DatabaseField(columnName = COLUMN_CACHE_KEY)
    private String cacheKey;

    @DatabaseField(columnName = COLUMN_DATA, dataType = DataType.LONG_STRING)
    private String data;

    @DatabaseField(columnName = COLUMN_TIMESTAMP)
    private long timestamp;

    public CacheEntry() {
    }

    public CacheEntry(Class<?> resultClass, Object cacheKey, String data, long timestamp) {
        this.id = idOf(resultClass, cacheKey);
        this.resultClass = resultClass.getName();
        this.cacheKey = String.valueOf(cacheKey);
        this.data = data;
        this.timestamp = timestamp;
    }

    public static String idOf(Class<?> resultClass, Object cacheKey) {
        return resultClass.getName() + ":" + cacheKey;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public String getData() {
        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
