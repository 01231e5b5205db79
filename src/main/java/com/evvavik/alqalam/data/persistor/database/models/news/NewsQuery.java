/*
 * Reads and writes news rows through News.getDao(). Saves use ORMLite's createOrUpdate, which
 * picks insert or update by the row's id, and the list save runs inside callBatchTasks. List and
 * page queries return only active rows (active = 1) in the given language, newest id first. Every
 * method logs and swallows exceptions, returning null or false.
 */
package com.evvavik.alqalam.data.persistor.database.models.news;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.evvavik.alqalam.data.persistor.database.models.News;

import java.util.List;
import java.util.concurrent.Callable;

public class NewsQuery {
    private static final String TAG = NewsQuery.class.getName();

    protected static void update(News news) {
        try {
            News.getDao().createOrUpdate(news);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * True only when every item was saved; the first failure stops the loop and yields false.
     */
    protected static boolean update(final List<News> newsList) {
        try {
            final Dao<News, Integer> newsDao = News.getDao();
            newsDao.callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    for (News news : newsList) {
                        newsDao.createOrUpdate(news);
                    }
                    return true;
                }
            });
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
    }

    protected static News getNewsItem(int newsId) {
        try {
            // Looks up by primary key; null when the id is absent or on error.
            return News.getDao().queryForId(newsId);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    protected static List<News> getAllNews(String selectedLanguage) {
        try {
            QueryBuilder<News, Integer> qb = News.getDao().queryBuilder();
            Where<News, Integer> where = qb.where();
            where.eq("language", selectedLanguage).and().eq("active", 1);
            qb.orderBy("id", false);
            return qb.query();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    protected static List<News> getNewsPerPage(String selectedLanguage, int pageIndex, int pageSize) {
        try {
            QueryBuilder<News, Integer> qb = News.getDao().queryBuilder();
            Where<News, Integer> where = qb.where();
            where.eq("language", selectedLanguage).and().eq("active", 1);
            qb.orderBy("id", false);
            // Casting to long before multiplying keeps pageIndex times pageSize from overflowing
            // int; e.g. pageIndex 3 with pageSize 20 skips the 60 newest rows and returns the next
            // 20.
            qb.offset(pageIndex * (long) pageSize);
            qb.limit((long) pageSize);
            return qb.query();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * No where clause is set, so every language and inactive rows are included; sorting updateDate
     * descending with limit 1 yields the most recently updated item, or null for an empty table.
     */
    protected static News getLatestUpdatedNewsItem() {
        try {
            QueryBuilder<News, Integer> qb = News.getDao().queryBuilder();
            qb.orderBy("updateDate", false);
            qb.limit(1L);
            return qb.queryForFirst();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }
}
