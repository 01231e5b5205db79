/*
 * Public entry points for news rows that forward to NewsQuery. List and page reads use the
 * language returned by Locale.getCurrentSelectedLanguage() at call time, while the single-item and
 * latest-update lookups ignore language. Failed reads come back as null.
 */
package com.evvavik.alqalam.data.persistor.database.models.news;

import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.data.persistor.database.models.News;

import java.util.List;

public class NewsPersistor {
    public static void persist(List<News> newsList) {
        NewsQuery.update(newsList);
    }

    public static void persist(News news) {
        NewsQuery.update(news);
    }

    public static News getNewsItem(int newsId) {
        return NewsQuery.getNewsItem(newsId);
    }

    public static List<News> getAllNews() {
        return NewsQuery.getAllNews(Locale.getCurrentSelectedLanguage());
    }

    /**
     * pageIndex is zero-based, so pageIndex 2 with pageSize 10 covers the 21st to 30th newest
     * rows.
     */
    public static List<News> getNewsPerPage(int pageIndex, int pageSize) {
        return NewsQuery.getNewsPerPage(Locale.getCurrentSelectedLanguage(), pageIndex, pageSize);
    }

    public static News getLatestUpdatedNewsItem() {
        return NewsQuery.getLatestUpdatedNewsItem();
    }
}
