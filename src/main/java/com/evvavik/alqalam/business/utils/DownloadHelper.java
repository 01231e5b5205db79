package com.evvavik.alqalam.business.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.ui.widgets.RowBook;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;

public class DownloadHelper {

    private static final String TAG = DownloadHelper.class.getSimpleName();

    /**
     * Handles a DownloadManager entry that has stopped. refId values below 0 are ignored. The
     * request and observer tracking for refId are dropped first, whatever the outcome. A complete
     * download is copied into the PDF directory; any other entry is removed from DownloadManager.
     */
    public void downloadedComplete(long refId) {
        Log.d(TAG, "downloadedComplete: refId = " + refId);
        if (refId > -1) {
            Context context = BaseApplication.context;
            RowBook.removeRequestRefference(refId);
            RowBook.removeFileObserver(refId);

            // One completion reaches this and DownloadReceiver_: each reads the download under this
            // lock, and the first removes it, so it is copied and listed once.
            synchronized (PdfFile.class) {
                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(refId);
                final Cursor c = dm.query(query);
                c.moveToFirst();

                // A count of 0 means DownloadManager no longer knows refId, and the cursor then has no
                // row to read.
                if (c.getCount() > 0 && checkDownloadCompleted(c)) {
                    saveFileAsPdf(refId, c, context);
                } else {
                    Log.d(TAG, "downloadedComplete: REMOVE DOWNLOAD");
                    dm.remove(refId);
                    RowBook.removeRequestRefference(refId);
                    RowBook.removeFileObserver(refId);
                }
                c.close();
            }
        }
    }

    public void stopDownload(long downloadId, int position) {
        Log.d(TAG, "stopDownload: " + downloadId);
        Context context = BaseApplication.context;
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        dm.remove(downloadId);

        // A percent of -2 marks the download as stopped or failed. DownloadsObserver posts the
        // same value on STATUS_FAILED.
        EventBus.getDefault().post(new Events.UpdateDownloadPercent(-2, position, downloadId));
    }

    /**
     * The cursor must already be on a row. A download counts as complete only when its status is
     * STATUS_SUCCESSFUL and the bytes received equal the reported total.
     */
    private boolean checkDownloadCompleted(Cursor downloadCursor) {
        int totlaSizeIdx = downloadCursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
        int downloadedIdx = downloadCursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
        int statusIdx = downloadCursor.getColumnIndex(DownloadManager.COLUMN_STATUS);

        int totalSize = downloadCursor.getInt(totlaSizeIdx);
        int downloaded = downloadCursor.getInt(downloadedIdx);
        int status = downloadCursor.getInt(statusIdx);
        Log.d(TAG, "checkDownloadCompleted: status = " + status + ", totalSize = " + totalSize + ", downloaded = " + downloaded);

        return status == DownloadManager.STATUS_SUCCESSFUL && downloaded == totalSize;
    }

    /**
     * The file name of the download must start with the numeric book id, because the id is parsed
     * back from it. After the copy, the DownloadManager entry and the downloaded file are removed
     * whether or not the copy worked, and a list refresh is always posted.
     */
    private void saveFileAsPdf(long refId, Cursor downloadCursor, Context context) {
        Log.d(TAG, "saveFileAsPdf: refId = " + refId);
        int downloadIdx = downloadCursor.getColumnIndex(DownloadManager.COLUMN_ID);
        int uriIdx = downloadCursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);

        int receivedId = downloadCursor.getInt(downloadIdx);
        String receivedURL = downloadCursor.getString(uriIdx);
        if (receivedURL != null) {
            Uri fileUri = Uri.parse(receivedURL);
            receivedURL = new File(fileUri.getPath()).getAbsolutePath();
        }

        String bookName = receivedURL.substring(receivedURL.lastIndexOf("/") + 1, receivedURL.length());
        URI bookPath = URI.create(receivedURL);
        int bookId = getBookId(bookName);

        if (bookId > -1) {
            PdfFile pdfFile = new PdfFile();
            pdfFile.setBookId(bookId);
            pdfFile.setReference(refId);
            try {
                String dest = copyBook(bookPath.getPath(), PdfFile.getPdfDirectory());
                if (!TextUtils.isEmpty(dest)) {
                    pdfFile.setPdfPath(dest);
                    pdfFile.setBookName(dest.substring(dest.lastIndexOf("/") + 1, dest.length()));
                    pdfFile.setComplete(true);

                    PdfFile.addToPdfList(pdfFile);
                }
                EventBus.getDefault().post(new Events.UpdateDownloadPercent(100, bookId, refId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        dm.remove(receivedId);

        File file = new File(bookPath.getPath());
        if (file.exists()) {
            file.delete();
        }

        EventBus.getDefault().post(new Events.RefreshList());
    }

    /**
     * Strips ".pdf" and parses the rest up to any "-", so "17.pdf" gives 17, and so does "17-1.pdf",
     * the name DownloadManager gives a second file of the same name. An empty name gives -1, and a
     * name that is not numeric throws NumberFormatException.
     */
    private int getBookId(String bookName) {
        if (TextUtils.isEmpty(bookName)) {
            return -1;
        }
        if (bookName.contains(".pdf")) {
            bookName = bookName.replace(".pdf", "");
        }
        return Integer.parseInt(bookName.split("-")[0]);
    }

    /**
     * Copies the file into destinition under the same name, creating the directory if needed and
     * overwriting any existing file. null is returned when the copy throws.
     */
    private String copyBook(String path, String destinition) {
        Log.d(TAG, "copyBook: path: " + path + ", dest: " + destinition);
        if (!destinition.endsWith("/")) {
            destinition += "/";
        }
        File dir = new File(destinition);
        if(!dir.isDirectory()){
            dir.mkdirs();
        }
        String destFile = destinition + path.substring(path.lastIndexOf("/") + 1, path.length());
        File file = new File(destFile);
        try {
            FileOutputStream fileOut = new FileOutputStream(file, false);
            FileInputStream input = new FileInputStream(path);

            Utils.copyFile(input, fileOut);
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
        return destFile;
    }
}
