/*
 * Finds the reader page number for a content item, either by offset range in a static page map
 * filled through addPages or by scanning the title list from ContentViewHelper; every lookup
 * returns page 1 when nothing matches.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.readerUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import my.smart.reader.Title;
import my.smart.reader.helpers.ContentViewHelper;
import my.smart.reader.models.Page;

public class BookContentHelper {
    /**
     * Keyed by page number and shared by all callers; it stays empty until addPages runs.
     */
    private static ConcurrentHashMap<Integer, Page> mPages = new ConcurrentHashMap<>();

    public static int getPageNumber(String contentType, int contentId, int pageStart, int pageEnd) {
        for (Map.Entry<Integer, Page> pagePair : mPages.entrySet()) {
            int pageNumber = pagePair.getKey();
            Page entryPage = pagePair.getValue();
            // Matches when the type agrees ignoring case and the whole range lies inside the page,
            // e.g. 120–180 inside 100–200; iteration is not in page order, so with several matches
            // any of them may win.
            if(contentId == entryPage.getContentId()
                    && contentType.toLowerCase().equals(entryPage.getContentType().toLowerCase())
                    && pageStart >= entryPage.getStartOffset()
                    && pageEnd <= entryPage.getEndOffset()){
                return pageNumber;
            }

        }
        return 1;
    }

    public static int getPageNumber(String contentType, int contentId) {
        List<Title> bookTitles = ContentViewHelper.getBookTitles();
        if (bookTitles == null) {
            return 1;
        }
        for (Title title : bookTitles) {
            // Type comparison here is case-sensitive; the first matching title wins.
            if (title.type.equals(contentType) && title.id == contentId) {
                return title.pageNumber;
            }
        }
        return 1;
    }

    /**
     * The page of the title with this content id, at any level of the contents. Returns 1 when
     * there is no title list or no matching title.
     */
    public static int getPageNumber(int contentId) {
        List<Title> bookTitles = ContentViewHelper.getBookTitles();
        if (bookTitles != null) {
            for (Title title : bookTitles) {
                if (title.id == contentId) {
                    return title.pageNumber;
                }
            }
        }
        return 1;
    }


    public static void addPages(ConcurrentHashMap<Integer, Page> pages) {
        // Merges into the shared map; a page number already present takes the new page.
        mPages.putAll(pages);
    }

}
