/*
 * Connects the download-complete broadcast to DownloadReceiver and moves the copy off the
 * receiver's thread. The background task ignores the cursor it is given, because the caller closes
 * it right away. It queries the download again while holding the PdfFile class lock, so two
 * receivers handling the same download run one after the other.
 */
package com.evvavik.alqalam.business.app;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.evvavik.alqalam.business.utils.PdfFile;

import org.androidannotations.api.BackgroundExecutor;

public final class DownloadReceiver_ extends DownloadReceiver {

    private void init_(Context context_) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        init_(context);
        super.onReceive(context, intent);
        String action = intent.getAction();
        // ACTIONS_DOWNLOADED_COMPLETE equals the DownloadManager.ACTION_DOWNLOAD_COMPLETE string;
        // other actions are ignored.
        if (ACTIONS_DOWNLOADED_COMPLETE.equals(action)) {
            downloadedComplete(intent, context);
        }
    }

    @Override
    protected void saveFileAsPdf(final long refId, final Cursor c, final Context context) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    // Read again under the lock that DownloadHelper takes too: when the reader's
                    // receiver has already copied this download, it is gone.
                    synchronized (PdfFile.class) {
                        Cursor fresh = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE))
                                .query(new DownloadManager.Query().setFilterById(refId));
                        // When the row is gone the cursor is empty and super returns at its count
                        // check, so nothing is copied or removed twice.
                        fresh.moveToFirst();
                        DownloadReceiver_.super.saveFileAsPdf(refId, fresh, context);
                        fresh.close();
                    }
                } catch (Throwable e) {
                    // Errors are handed to the default uncaught handler instead of being lost in
                    // the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static final String ACTIONS_DOWNLOADED_COMPLETE = "android.intent.action.DOWNLOAD_COMPLETE";

}
