/*
 * Caches the results of one handled class as rows of the CacheEntry table. Each row's id joins the
 * class name and the cache key, so the per-key methods (load, remove, creation date,
 * isDataInCache) fetch or delete one row by id, while the whole-class methods (load all, keys,
 * remove all) select rows by the resultClass column. Results go to JSON through one shared
 * ObjectMapper on save and are read back into the handled class on load. DAO or mapper errors
 * become CacheLoadingException or CacheSavingException where the method declares one; the other
 * methods answer false, an empty list or nothing.
 */
package com.newline.robo.robospice.db;

import android.app.Application;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.ObjectPersister;
import com.octo.android.robospice.persistence.exception.CacheLoadingException;
import com.octo.android.robospice.persistence.exception.CacheSavingException;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the results of one class in the CacheEntry table, as JSON of their fields.
 */
public class InDatabaseObjectPersister<T> extends ObjectPersister<T> {

    /**
     * Serializes fields only, of any visibility, and ignores getters and setters. A class with no
     * fields writes "{}" instead of failing, and stored JSON with a property the class no longer
     * has still loads, with that property skipped.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Keyed by the string that CacheEntry.idOf builds, "className:cacheKey".
     */
    private final Dao<CacheEntry, String> mDao;

    public InDatabaseObjectPersister(Application application, Class<T> clazz, Dao<CacheEntry, String> dao) {
        super(application, clazz);
        mDao = dao;
    }

    @Override
    public T loadDataFromCache(Object cacheKey, long maxTimeInCache) throws CacheLoadingException {
        try {
            // queryForId gives null when no row has this id, and isFresh turns that into a null
            // result instead of an exception. A row that is too old also gives null, but it stays
            // in the table.
            CacheEntry entry = mDao.queryForId(CacheEntry.idOf(getHandledClass(), cacheKey));
            return isFresh(entry, maxTimeInCache) ? MAPPER.readValue(entry.getData(), getHandledClass()) : null;
        } catch (Exception e) {
            throw new CacheLoadingException(e);
        }
    }

    @Override
    public List<T> loadAllDataFromCache() throws CacheLoadingException {
        try {
            List<T> result = new ArrayList<>();
            // Age is not checked here: every row of the handled class is returned, and one row
            // that fails to parse fails the whole load.
            for (CacheEntry entry : entries()) {
                result.add(MAPPER.readValue(entry.getData(), getHandledClass()));
            }
            return result;
        } catch (Exception e) {
            throw new CacheLoadingException(e);
        }
    }

    @Override
    public List<Object> getAllCacheKeys() {
        List<Object> keys = new ArrayList<>();
        try {
            for (CacheEntry entry : entries()) {
                // Keys come back in their stored string form, String.valueOf of the key that was
                // saved, so an Integer key 42 is listed as "42".
                keys.add(entry.getCacheKey());
            }
        } catch (Exception e) {
            // no readable cache means no keys
        }
        return keys;
    }

    @Override
    public T saveDataToCacheAndReturnData(T data, Object cacheKey) throws CacheSavingException {
        try {
            // createOrUpdate overwrites the row with the same class and key and resets its
            // timestamp to now. The caller gets back the object it passed in, not a copy read from
            // the JSON.
            mDao.createOrUpdate(new CacheEntry(getHandledClass(), cacheKey, MAPPER.writeValueAsString(data), System.currentTimeMillis()));
            return data;
        } catch (Exception e) {
            throw new CacheSavingException(e);
        }
    }

    @Override
    public boolean removeDataFromCache(Object cacheKey) {
        try {
            // deleteById returns the number of rows removed, which is 0 or 1 for an id key.
            return mDao.deleteById(CacheEntry.idOf(getHandledClass(), cacheKey)) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void removeAllDataFromCache() {
        try {
            DeleteBuilder<CacheEntry, String> delete = mDao.deleteBuilder();
            // Only rows of this persister's class are deleted; cached results of other classes
            // stay.
            delete.where().eq(CacheEntry.COLUMN_RESULT_CLASS, getHandledClass().getName());
            delete.delete();
        } catch (Exception e) {
            // nothing cached is left to remove
        }
    }

    @Override
    public long getCreationDateInCache(Object cacheKey) throws CacheLoadingException {
        try {
            CacheEntry entry = mDao.queryForId(CacheEntry.idOf(getHandledClass(), cacheKey));
            // A missing row is reported as an exception rather than a 0 timestamp.
            if (entry == null) {
                throw new CacheLoadingException("Nothing cached for " + cacheKey);
            }
            return entry.getTimestamp();
        } catch (CacheLoadingException e) {
            throw e;
        } catch (Exception e) {
            throw new CacheLoadingException(e);
        }
    }

    @Override
    public boolean isDataInCache(Object cacheKey, long maxTimeInCacheBeforeExpiry) {
        try {
            return isFresh(mDao.queryForId(CacheEntry.idOf(getHandledClass(), cacheKey)), maxTimeInCacheBeforeExpiry);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * ALWAYS_RETURNED (0) accepts any age; ALWAYS_EXPIRED (-1) accepts none.
     */
    private static boolean isFresh(CacheEntry entry, long maxTimeInCache) {
        // Example: saved at 1000 ms with maxTimeInCache 5000. At 6000 the age is 5000, which is
        // not above the limit, so the row is fresh; at 6001 it is not.
        return entry != null && (maxTimeInCache == DurationInMillis.ALWAYS_RETURNED
                || System.currentTimeMillis() - entry.getTimestamp() <= maxTimeInCache);
    }

    private List<CacheEntry> entries() throws Exception {
        // Matches the class name that idOf uses as its prefix, so this selects exactly the rows
        // this persister writes.
        return mDao.queryForEq(CacheEntry.COLUMN_RESULT_CLASS, getHandledClass().getName());
    }
}
