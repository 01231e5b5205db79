package com.evvavik.alqalam.data.persistor.database.models.search;

import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.data.persistor.database.models.Content;

import java.util.List;

/**
 * Search operations common
 */
public class ContentPersistor {


    /**
     * get all {@link Content} that have the search word
     *
     * @param searchWord word to search for in the content
     * @param filter an indicator to filter search based on the current language settings
     */
    public static List<Content> getAllContentSearchResult(String searchWord, boolean filter) {

        // When filter is false the language is passed as null, so content in every language is
        // searched. Returns null when the query fails.
        return SearchQuery.getSearchResult(filter ? Locale.getCurrentSelectedLanguage() : null, searchWord);
    }


    /**
     *
     * @param contentId the id of the loaded content
     * @return a list containing the loaded content, null on failure
     */
    public static List<Content> getContentById(int contentId) {
        // The query is limited to one row, so the list holds at most one item. It is empty when no
        // content has that webId.
        return SearchQuery.getContent(contentId);
    }
}
