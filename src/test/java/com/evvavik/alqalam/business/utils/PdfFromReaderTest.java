/*
 * Checks that the reader's toolbar downloads the open book's PDF and, once it is listed, starts
 * MuPDFActivity instead of downloading again. PdfDriver does the host's part of the download.
 * AndroidAnnotations' BackgroundExecutor is pointed at a real single-thread executor, so the copy
 * that runs in the background can finish while the test waits.
 */
package com.evvavik.alqalam.business.utils;

import static com.evvavik.alqalam.AppDriver.waitFor;
import static com.evvavik.alqalam.business.utils.PdfDriver.BOOK;
import static com.evvavik.alqalam.business.utils.PdfDriver.BOOK_ID;
import static com.evvavik.alqalam.business.utils.PdfDriver.downloadText;
import static com.evvavik.alqalam.business.utils.PdfDriver.hostCompletes;
import static com.evvavik.alqalam.business.utils.PdfDriver.hostFetches;
import static com.evvavik.alqalam.business.utils.PdfDriver.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;
import com.evvavik.alqalam.ui.modules.activities.reader.ReaderOnePageActivity_;
import com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps;
import com.evvavik.alqalam.ui.widgets.RowBook;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** J22 from the reader: its toolbar downloads the book's PDF while the reader is open, then opens it. */
@RunWith(RobolectricTestRunner.class)
public class PdfFromReaderTest {

    @Test
    public void theReadersToolbarDownloadsThePdfOnceThenOpensIt() throws Exception {
        HomeActivity home = ReaderSteps.home("ar");
        downloadText(home);
        ReaderOnePageActivity_ reader = ReaderSteps.open(home, BOOK).get();
        // The icon's drawable shows whether the next click will download or open; pdf_fr is the
        // view the test clicks.
        ImageView button = reader.getToolBar().findViewById(R.id.toolbar_pdf);
        reader.getToolBar().findViewById(R.id.pdf_fr).performClick();
        long id = RowBook.downloadBooksContainer.get(BOOK_ID);
        // The file is fetched before the completion is reported, so its size can be compared after
        // the temporary file is deleted.
        File fetched = hostFetches(id);
        long size = fetched.length();
        // both the manifest's receiver (copying on its background thread) and the reader's own get the completion
        ExecutorService background = Executors.newSingleThreadExecutor();
        // The executor is set before the broadcast, so the background work that the completion
        // triggers runs on this thread.
        BackgroundExecutor.setExecutor(background);
        hostCompletes(id, fetched);
        // Waits for all three together: the PDF listed, the temporary file removed, and the
        // toolbar icon switched to the open drawable.
        waitFor("the PDF listed and the toolbar's open icon", () -> PdfFile.isInMyPdfList(BOOK_ID) && !fetched.exists()
                && shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.ic_open_pdf);
        // Shutting down and awaiting lets any queued background task end before the default
        // executor is restored, so none of its work runs during the asserts below.
        background.shutdown();
        assertTrue(background.awaitTermination(20, TimeUnit.SECONDS));
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        File pdf = new File(PdfFile.getPdfDirectory(), "1504.pdf");
        assertEquals(pdf.getPath(), PdfFile.getPdfById(BOOK_ID).getPdfPath());
        assertEquals(size, pdf.length());

        // With the PDF listed, a second click must start the viewer; the unchanged length shows
        // the file was not fetched or copied again.
        reader.getToolBar().findViewById(R.id.pdf_fr).performClick();
        assertNotNull(nextStarted(MuPDFActivity.class));
        assertEquals(size, pdf.length());
    }
}
