/*
 * Starts a DownloadManager download of one book's PDF and reports its progress as
 * UpdateDownloadPercent events on the default EventBus. beginDownload enqueues the request and
 * stores the returned id in referenceId. It then starts a background thread that keeps querying
 * that id, posting percentages while the download runs, 100 on success and -2 on failure. The
 * static updateDownload reads the progress of any download id once and can post it. The bookId
 * given to the constructor is the id carried in every event the polling thread posts.
 */
package com.evvavik.alqalam.business.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.data.api.webServices.contents.ContentApi;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;

import de.greenrobot.event.EventBus;

import java.io.File;

public class DownloadsObserver {

    public static final String TAG = DownloadsObserver.class.getSimpleName();

    /**
     * Written by beginDownload and read again on each pass of the polling thread.
     */
    long referenceId;
    /**
     * Kept apart from the Book passed to beginDownload; only this value goes into the polling
     * thread's events.
     */
    int bookId;

    public DownloadsObserver(int bookId) {
        this.bookId = bookId;
    }

    /**
     * The file is saved as <external files>/Download/<bookId>.pdf. DownloadHelper.getBookId reads
     * the book id back from that file name.
     */
    public long beginDownload(Book book) {
        Log.d(TAG, "beginDownload: bookID = " + book.getId() );
        Context context = BaseApplication.context;
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        Uri downloadUri = Uri.parse(ContentApi.getUrlOfPdfFile(context, book));
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        request.setTitle(book.getName());
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

        // Deleting an earlier copy first keeps the new file named <id>.pdf, which is the name the
        // book id is parsed back from, and not a suffixed one.
        deleteLocalFileBeforeDownload(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + book.getId() + ".pdf");

        request.setDestinationInExternalFilesDir(context,
                Environment.DIRECTORY_DOWNLOADS,
                book.getId() + ".pdf");

        // referenceId must be set before observeDownloadProgress starts, because the polling
        // thread filters its query by it.
        referenceId = downloadManager.enqueue(request);

        observeDownloadProgress(downloadManager);
        return referenceId;
    }

    /**
     * The loop ends after the thread sees STATUS_SUCCESSFUL or STATUS_FAILED, or the download is
     * gone. Pending and paused states keep it polling.
     */
    private void observeDownloadProgress(DownloadManager downloadManager) {

        // Polls the download until it either succeeds or fails
        new Thread(() -> {
                    boolean finished = false;
                    // Each pass queries the download again right away, with no pause between
                    // passes.
                    while (!finished) {

                        DownloadManager.Query q = new DownloadManager.Query().setFilterById(referenceId);

                        Cursor cursor = downloadManager.query(q);
                        int status;
                        if (cursor.moveToFirst()) {
                            status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                            switch (status) {
                                case DownloadManager.STATUS_RUNNING:
                                    long totalSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                    // A total of zero, or the unknown size -1, is skipped, so the
                                    // division below never divides by zero. Example: 2,500,000 of
                                    // 10,000,000 bytes gives (2,500,000 * 100) / 10,000,000 = 25.
                                    if (totalSize > 0) {
                                        long currDownloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                        int percent = (int) ((currDownloaded * 100) / (totalSize));
                                        EventBus.getDefault().post(new Events.UpdateDownloadPercent(percent, bookId, referenceId));
                                    }

                                    break;
                                case DownloadManager.STATUS_SUCCESSFUL:
                                    Log.d(TAG, "observeDownloadProgress: STATUS_SUCCESSFUL" );

                                    EventBus.getDefault().post(new Events.UpdateDownloadPercent(100, bookId, referenceId));
                                    // This case falls through into STATUS_FAILED. Because
                                    // finished is already true, -2 is not posted after a
                                    // success.
                                    finished = true;

                                case DownloadManager.STATUS_FAILED:

                                    if (!finished){
                                        Log.d(TAG, "observeDownloadProgress: STATUS_FAILED" );
                                        EventBus.getDefault().post(new Events.UpdateDownloadPercent(-2, bookId, referenceId));
                                        finished = true;
                                    }
                                    break;
                            }
                        } else {
                            // The download was removed (stopped): nothing is left to observe.
                            finished = true;
                        }
                        cursor.close();
                    }
                }
        ).start();
    }

    /**
     * Reads one download's progress once and returns it as a whole percentage, or 0 when the id
     * has no row. When updateUI is true, it also posts the value under fileID. Example: 3,000,000
     * of 12,000,000 bytes gives 25.
     */
    public static int updateDownload(long downloadId, int fileID, boolean updateUI) {

        Context context = BaseApplication.context;
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(downloadId);

        Cursor cursor = null;

        int progress = 0;
        try {
            cursor = downloadManager.query(q);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                float totalSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                float downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                // This is float division: 0 bytes downloaded of a total of 0 or -1 gives NaN or
                // -0.0, and both cast to 0.
                float downloadProgress = (downloaded / totalSize) * 100;

                progress = (int) downloadProgress;
                if (updateUI) {
                    EventBus.getDefault().post(new Events.UpdateDownloadPercent(progress, fileID, downloadId));
                }
                Log.i("updateDownload", "totalSize: " + totalSize + ", downloaded: " + downloaded + ", id:" + fileID + ", p:" + progress);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return progress;
    }

    /**
     * Deletes a file left at the target path. A missing file is ignored, and a failed delete is
     * not reported.
     */
    private void deleteLocalFileBeforeDownload(String path) {
        File localFile = new File(path);
        if (localFile.exists()) {
            Log.d(TAG, "deleteLocalFileBeforeDownload: FILE EXIST IN PATH ---> " + path);
            localFile.delete();
        }
    }
}
