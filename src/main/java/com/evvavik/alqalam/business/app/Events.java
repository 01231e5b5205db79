/*
 * Holds the event types posted on the EventBus. Each is a plain holder whose public fields are set
 * in its constructor, and classes without fields act as bare signals. DownloadReceiver posts
 * UpdateDownloadPercent at 100 with the book and download ids after a copy, then RefreshList.
 */
package com.evvavik.alqalam.business.app;

import java.util.LinkedList;
import java.util.List;

public class Events {
    public static class HideSearchDialog{}

    public static class ChangeMenuFragment{
        public int id;

        public ChangeMenuFragment(int id){
            this.id=id;
        }
    }

    public static class StopRefresh {}

    public static class SearchRequest {};

    public static class ShowPage {
        public int pageNum;

        public ShowPage(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class ShowPageWithSearch {
        public int mPage;
        public String mWord;

        public ShowPageWithSearch(int page, String word) {
            this.mPage = page;
            this.mWord = word;
        }
    }

    public static class UpdateDownloadPercent {
        public int percent;
        public int bookId;
        public long refrenceId;

        public UpdateDownloadPercent(int percent, int bookId, long refrenceId) {
            this.percent = percent;
            this.bookId = bookId;
            this.refrenceId = refrenceId;
        }
    }

    public static class UpdateBookFromDatabase {
    }

    public static class ChangeCategory{
        public int parentID;

        public ChangeCategory(int parentID){
            this.parentID=parentID;
        }
    }

    public static class OnNewsUpdated {
    }

    public static class UpdateFavIcon{}

    public static class UpdateListType{
        public boolean isList=false;

        public UpdateListType(boolean isList) {
            this.isList = isList;
        }
    }

    public static class ChangeListType{}
    public static class RefreshAfterDelete{
        public List<Integer> booksList;

        public RefreshAfterDelete(List<Integer> deletedBooks) {
            // The ids are copied into a new list, so later changes to the caller's list don't
            // reach subscribers; a null list throws in addAll.
            booksList=new LinkedList<>();
            this.booksList.addAll(deletedBooks);
        }

    }

    public static class CloseActivityEvent {};

    public static class RefreshList {};
}
