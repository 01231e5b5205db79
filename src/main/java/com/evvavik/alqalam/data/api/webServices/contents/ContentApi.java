/*
 * Starts the download of one book's content through RoboSpice and stores the result. loadBookText
 * gives each call its own fresh SpiceManager: it starts the manager, runs loadBookContent with a
 * listener, and asks the manager to stop once the request completes. loadBookContent wraps a
 * ContentDownloader for the book's URL in a NotAggCasheSpiceRequest, executes it and registers it
 * with BaseApplication under the book id. On success, the converted index, chapter, subject, H4
 * and H5 lists are persisted, and the book id is added to the downloaded list through
 * BooksPersistor.
 */
package com.evvavik.alqalam.data.api.webServices.contents;

import android.content.Context;
import android.util.Log;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.app.AppSpiceService;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.data.api.RequestsWrapper;
import com.evvavik.alqalam.data.persistor.database.ResponseData;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.data.persistor.database.models.chapter.ChaptersPersistor;
import com.evvavik.alqalam.data.persistor.database.models.h4package.H4Persistor;
import com.evvavik.alqalam.data.persistor.database.models.h5package.H5Persistor;
import com.evvavik.alqalam.data.persistor.database.models.index.IndexPersistor;
import com.evvavik.alqalam.data.persistor.database.models.subject.SubjectsPersistor;
import com.newline.robo.robospice.NotAggCasheSpiceRequest;
import com.newline.robo.robospice.interfaces.MyRequestListener;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ContentApi extends RequestsWrapper {
    private static final String TAG = ContentApi.class.getName();

    public static void loadBookText(final Context context, final int bookID) {

        final SpiceManager spiceManager = new SpiceManager(AppSpiceService.class);
        spiceManager.start(context);

        loadBookContent(context
                , spiceManager, new MyRequestListener<ResponseData>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                super.onRequestFailure(spiceException, context);
                spiceException.printStackTrace();
                Log.i(TAG, "requestStory: onRequestFailure");
            }

            @Override
            public void onRequestSuccess(ResponseData response) {
                super.onRequestSuccess(response);
                Log.i(TAG, "requestStory: onRequestSuccess");
                // A missing response or an empty index list persists nothing and leaves the book
                // off the downloaded list.
                if (response == null || response.getIndexes() == null ||
                        response.getIndexes().isEmpty()) return;

                // The content in these lists is the text that ContentDownloader already rewrote
                // with replaceTags; each list is copied into a new ArrayList before persisting.
                IndexPersistor.persist(new ArrayList<>(response.getIndexes()));
                ChaptersPersistor.persist(new ArrayList<>(response.getChapters()));
                SubjectsPersistor.persist(new ArrayList<>(response.getSubjects()));
                H4Persistor.persist(new ArrayList<>(response.getH4List()));
                H5Persistor.persist(new ArrayList<>(response.getH5List()));

                // Add the book to the downloaded list
                BooksPersistor.add(bookID);
            }

            @Override
            public void onRequestComplete() {
                super.onRequestComplete();
                Log.i(TAG, "requestStory: onRequestComplete");
                // A percent of -1 is posted when the request finishes, after the 100 that the
                // downloader sends on a successful parse.
                EventBus.getDefault().post(new Events.UpdateDownloadPercent(-1, bookID, -1));
                // Stopping here releases the manager that loadBookText started for this one
                // request.
                spiceManager.shouldStop();
            }
        }, bookID);
    }

    public static void loadBookContent(Context context, SpiceManager spiceManager
            , MyRequestListener listener, int bookId) {

        // CACHE_NAME comes from RequestsWrapper; the content URL is DOMAIN, ENTRY_BOOK and the
        // book id joined together by getPathOfContent.
        NotAggCasheSpiceRequest contentRequest = new NotAggCasheSpiceRequest(
                new ContentDownloader<ResponseData>(ResponseData.class
                , getPathOfContent(context, bookId), bookId)
                , CACHE_NAME
                , -1L);
        spiceManager.execute(contentRequest, listener);
        // The request is registered under bookId only after it has been handed to the manager.
        BaseApplication.addRequest(bookId, contentRequest);
    }

    /**
     * Returns the PDF URL stored on the book as it is.
     */
    public static String getUrlOfPdfFile(Context context, Book book) {
        return book.getPdfUrl();
    }

    public static String getUrlOfImage(Context context, Book book) {
        return book.getImageUrl();
    }

    private static String getPathOfContent(Context context, int bookId) {
        // Plain concatenation, e.g. book 42 yields DOMAIN + ENTRY_BOOK + "42", so the resources
        // must supply any separators.
        return context.getString(R.string.DOMAIN) +
                context.getString(R.string.ENTRY_BOOK) +
                bookId;
    }
}
