package com.evvavik.alqalam.data.persistor.database.models.search;

import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.evvavik.alqalam.data.persistor.database.models.Content;

import java.util.List;

/**
 * Search database query partner
 */
public class SearchQuery {
    private final static String TAG = SearchQuery.class.getCanonicalName();

    /**
     * get all {@link Content} that have the search word
     * @param language the text locale filter indicator.
     * @param searchWord  to be loaded from the whole content
     */
    protected static List<Content> getSearchResult(String language, String searchWord) {
        try {
            QueryBuilder<Content, Integer> contentQueryBuilder = Content.getContentDao()
                    .queryBuilder();

            // A null language leaves out the language condition, so all languages are matched.
            if (language == null) {
                // The % on both sides match the word anywhere in the text: "ab" matches "xaby".
                // SelectArg binds the pattern as a parameter. A null searchWord becomes the
                // pattern "%null%".
                contentQueryBuilder.where()
                        .like("content", new SelectArg("%" + searchWord + "%"));
            } else {
                contentQueryBuilder.where()
                        .eq("language", language).and()
                        .like("content", new SelectArg("%" + searchWord + "%"));
            }
            // Results come back sorted by bookId, ascending.
            contentQueryBuilder.orderBy("bookId", true);
            return contentQueryBuilder.query();
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            // Failure gives null, not an empty list.
            return null;
        }
    }


    /**
     * Get content attached to certain web id.
     * @param contentId  the content id of the loaded book.
     * @return the loaded content.
     */
    public static List<Content> getContent(int contentId) {
        try {
            QueryBuilder<Content, Integer> queryBuilder =
                    Content.getContentDao().queryBuilder();

            // Matches on webId, not on the row id, so contentId has to be a web id.
            queryBuilder.where()
                    .eq("webId", contentId);
            // At most one row is returned, even when several rows share the webId.
            queryBuilder.limit(1L);

            return queryBuilder.query();
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        return null;
    }
}
