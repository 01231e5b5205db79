/*
 * Turns a finished system download into a book file. The download id from the broadcast is looked
 * up in DownloadManager, and the book id is read from the file name. The file is copied into the
 * PDF directory and registered, then the DownloadManager row and temporary file are removed before
 * listeners are told to refresh. The base onReceive does nothing; DownloadReceiver_ dispatches the
 * broadcast.
 */
package com.evvavik.alqalam.business.app;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evvavik.alqalam.business.utils.PdfFile;
import com.evvavik.alqalam.business.utils.Utils;
import com.evvavik.alqalam.ui.widgets.RowBook;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;

public class DownloadReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
    }

    protected void downloadedComplete(Intent intent, Context context) {
        Log.d("DownloadReceiver", "downloadedComplete: refId = " + intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));

        // -1 is the default when the broadcast carries no id, and such intents are ignored.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (downloadId > -1) {
            // The book row's tracking for this download is dropped before the file is handled.
            RowBook.removeRequestRefference(downloadId);
            RowBook.removeFileObserver(downloadId);
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            // The cursor is closed as soon as saveFileAsPdf returns, so an override that works
            // later must query again, as DownloadReceiver_ does.
            Cursor c = downloadManager.query(query);
            c.moveToFirst();
            saveFileAsPdf(downloadId, c, context);
            c.close();
        }
    }

    protected void saveFileAsPdf(long refId, Cursor c, Context context) {
        Log.d("DownloadReceiver", "saveFileAsPdf: refId = " + refId);
        // An empty cursor or an unsuccessful download returns before anything is removed, so the
        // DownloadManager row stays.
        if (c.getCount() <= 0)
            return;
        if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL)
            return;
        int downloadRowId = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_ID));
        String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
        if (uriString != null) {
            // The local URI is a file URI; its path becomes an absolute file path.
            File file = new File(Uri.parse(uriString).getPath());
            uriString = file.getAbsolutePath();
        }

        // The file name carries the book id, for example ".../42.pdf" and ".../42-1.pdf" give book
        // 42.
        String filename = uriString.substring(uriString.lastIndexOf('/') + 1, uriString.length());
        File file = new File(filename);
        URI uri = URI.create(uriString);
        int bookId = getBookId(file.getName());
        if (bookId > -1) {
            PdfFile pdfFile = new PdfFile();
            pdfFile.setBookId(bookId);
            pdfFile.setReference(refId);
            try {
                String pdfPath = copyBook(uri.getPath(), PdfFile.getPdfDirectory());
                if (!TextUtils.isEmpty(pdfPath)) {
                    pdfFile.setPdfPath(pdfPath);
                    pdfFile.setBookName(pdfPath.substring(pdfPath.lastIndexOf('/') + 1, pdfPath.length()));
                    pdfFile.setComplete(true);
                    PdfFile.addToPdfList(pdfFile);
                }
                // Posted even when the copy failed and returned null.
                EventBus.getDefault().post(new Events.UpdateDownloadPercent(100, bookId, refId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // DownloadManager.remove deletes the downloaded file along with the row; the check below
        // deletes the file if it is still there.
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.remove(downloadRowId);

        // remove temp file
        File f = new File(uri.getPath());
        if (f.exists())
            f.delete();

        // Posted for every successful download, whether or not a book id was found or the copy
        // worked.
        EventBus.getDefault().post(new Events.RefreshList());
    }

    /**
     * Every ".pdf" is stripped, and the rest is parsed up to any "-"; "17.pdf" gives 17, and so does
     * "17-1.pdf", the name DownloadManager gives a second file of the same name. A non-numeric name
     * throws NumberFormatException.
     */
    private int getBookId(String bookName) {
        if (TextUtils.isEmpty(bookName)) {
            return -1;
        }
        bookName = bookName.contains(".pdf") ? bookName.replace(".pdf", "") : bookName;
        return Integer.parseInt(bookName.split("-")[0]);
    }

    /**
     * Keeps the source file name, creates the directory, and overwrites any existing file; null is
     * returned if copying fails.
     */
    private String copyBook(String pdfOld, String pdfNew) {
        Log.d("DownloadReceiver", "copyBook: path: " + pdfOld + ", dest: " + pdfNew);
        if (!pdfNew.endsWith("/")) {
            pdfNew = pdfNew + "/";
        }
        // Missing directories are created; if that fails, the copy throws and null is returned.
        File file = new File(pdfNew);
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        pdfNew = pdfNew + pdfOld.substring(pdfOld.lastIndexOf('/') + 1, pdfOld.length());
        file = new File(pdfNew);
        try {
            FileOutputStream ous = new FileOutputStream(file, false);
            Utils.copyFile(new FileInputStream(pdfOld), ous);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return pdfNew;
    }
}
