/*
 * Drives a book's PDF download from end to end under Robolectric. The book's text is downloaded
 * first, so that its details button offers the PDF. One download is then started and stopped from
 * the shelf row. A second is started and completed, with PdfDriver's helpers doing the host
 * download manager's part. The checks follow the row's progress views, the shadow download
 * manager's requests, the temporary file and PdfFile's PDF list, and end on the Downloaded tab.
 */
package com.evvavik.alqalam.business.utils;

import static com.evvavik.alqalam.AppDriver.rowTexts;
import static com.evvavik.alqalam.AppDriver.waitFor;
import static com.evvavik.alqalam.business.utils.PdfDriver.BOOK;
import static com.evvavik.alqalam.business.utils.PdfDriver.BOOK_ID;
import static com.evvavik.alqalam.business.utils.PdfDriver.OTHER_BOOK;
import static com.evvavik.alqalam.business.utils.PdfDriver.detailsButton;
import static com.evvavik.alqalam.business.utils.PdfDriver.downloadManager;
import static com.evvavik.alqalam.business.utils.PdfDriver.downloadText;
import static com.evvavik.alqalam.business.utils.PdfDriver.hostCompletes;
import static com.evvavik.alqalam.business.utils.PdfDriver.hostFetches;
import static com.evvavik.alqalam.business.utils.PdfDriver.hostReports;
import static com.evvavik.alqalam.business.utils.PdfDriver.pumpUntil;
import static com.evvavik.alqalam.business.utils.PdfDriver.row;
import static com.evvavik.alqalam.business.utils.PdfDriver.shelf;
import static com.evvavik.alqalam.business.utils.PdfDriver.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvavik.alqalam.AppDriver;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;
import com.evvavik.alqalam.ui.widgets.RowBook;
import com.newline.recycleview.ReadyListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * J22: the PDF of a book downloaded from its details with DownloadManager, progress on the shelf row, stopped from
 * the row, and on completion copied to Documents and listed as downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfDownloadTest {

    @Test
    public void downloadsThePdfFromTheDetailsStopsItThenListsTheCompletedOne() throws Exception {
        HomeActivity home = AppDriver.startToHome("ar");
        // This must come first: until the book's text is stored, the details button does not serve
        // the PDF, and startPdfDownload asserts the button's label.
        downloadText(home);

        // The user starts the download, then stops it from the shelf row.
        long stopped = startPdfDownload(home);
        View row = row(shelf(home), BOOK);
        assertEquals(View.VISIBLE, row.findViewById(R.id.download_progress).getVisibility());
        // Clicking the row while its download runs raises a dialog, and its positive button stops
        // the download.
        row.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row is looked up again on every check, through shelfOf, because the shelf can rebind
        // its row views while the stop is handled.
        waitFor("the stopped download to leave the row", () -> row(shelfOf(home), BOOK).findViewById(R.id.download_progress).getVisibility() != View.VISIBLE);
        // A null request means the app removed the stopped download from the download manager, not
        // just hid it from the row.
        assertNull(shadowOf(downloadManager()).getRequest(stopped));
        assertFalse(PdfFile.isInMyPdfList(BOOK_ID));

        // Again, and the host downloads it: the row shows its progress, then the PDF is copied and listed.
        long id = startPdfDownload(home);
        DownloadManager.Request request = shadowOf(downloadManager()).getRequest(id);
        assertEquals("http://127.0.0.1:8765/files/pdf/book-1504.pdf", shadowOf(request).getUri().toString());
        File fetched = hostFetches(id);
        // The request's destination is the Download folder under the book id's name; this is the
        // temporary file that must be gone after the copy.
        assertTrue(fetched.getPath(), fetched.getPath().endsWith("/Download/1504.pdf"));
        // Reports a quarter of the file as received; (length + 3) / 4 rounds up, so a 100-byte
        // file reports 103 / 4 = 25 bytes, which the row shows as 25%.
        hostReports(id, DownloadManager.STATUS_RUNNING, (fetched.length() + 3) / 4, fetched.length());
        // pumpUntil is used instead of waitFor because, while the download runs, the app keeps
        // posting progress, so the main looper never falls idle.
        pumpUntil("25% on the row", () -> "25%".contentEquals(((TextView) row(shelfOf(home), BOOK).findViewById(R.id.download_percent)).getText()));
        // The size is read before completion, because the fetched file is deleted once the copy is
        // made.
        long size = fetched.length();
        // Marks the request successful and broadcasts the completion, which makes the app copy the
        // file and list it.
        hostCompletes(id, fetched);
        waitFor("the PDF listed", () -> PdfFile.isInMyPdfList(BOOK_ID));
        File pdf = new File(PdfFile.getPdfById(BOOK_ID).getPdfPath());
        // The copy is named after the book id inside PdfFile's directory, not after the temporary
        // file's path.
        assertEquals(new File(PdfFile.getPdfDirectory(), "1504.pdf"), pdf);
        // An equal length shows that the whole fetched file was copied.
        assertEquals(size, pdf.length());
        waitFor("the temporary file removed", () -> !fetched.exists());
        // Both conditions are needed: after completion the progress view goes away and the new
        // marker appears.
        waitFor("the row without progress, marked new", () -> row(shelfOf(home), BOOK).findViewById(R.id.download_progress).getVisibility() != View.VISIBLE
                && row(shelfOf(home), BOOK).findViewById(R.id.new_ic).getVisibility() == View.VISIBLE);

        home.findViewById(R.id.downloaded).performClick();
        waitFor("the Downloaded tab", () -> rowTexts(shelfOf(home)).toString().contains(BOOK));
    }

    /** From the other book's details, the pager turned to this book, its PDF button: gives the download's id. */
    private static long startPdfDownload(HomeActivity home) throws Exception {
        Activity details = tapRow(home, OTHER_BOOK);
        TextView button = detailsButton(details, BOOK);
        assertEquals(home.getString(R.string.downloaded_pdf), button.getText().toString());
        button.performClick();
        assertTrue(details.isFinishing());
        // Reads the download id that the app stored under the book id; unboxing throws
        // NullPointerException if the tap enqueued nothing.
        return RowBook.downloadBooksContainer.get(BOOK_ID);
    }

    /**
     * Unlike PdfDriver.shelf, this does not wait for rows, so it can be called inside waitFor and
     * pumpUntil conditions without nesting waits.
     */
    private static RecyclerView shelfOf(HomeActivity home) {
        return ((ReadyListView) home.findViewById(R.id.bookList)).getmRecyclerView();
    }
}
