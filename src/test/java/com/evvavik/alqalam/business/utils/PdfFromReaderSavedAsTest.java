package com.evvavik.alqalam.business.utils;

import static com.evvavik.alqalam.AppDriver.waitFor;
import static com.evvavik.alqalam.business.utils.PdfDriver.BOOK;
import static com.evvavik.alqalam.business.utils.PdfDriver.BOOK_ID;
import static com.evvavik.alqalam.business.utils.PdfDriver.downloadText;
import static com.evvavik.alqalam.business.utils.PdfDriver.hostCompletes;
import static com.evvavik.alqalam.business.utils.PdfDriver.hostFetches;
import static com.evvavik.alqalam.business.utils.PdfDriver.hostSavesAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
import java.util.ArrayList;
import java.util.List;

/**
 * J22 from the reader: its own receiver lists the PDF only when it was copied, whatever numbered name the download
 * manager saved it under. (One test per class: the app keeps its state in statics.)
 */
@RunWith(RobolectricTestRunner.class)
public class PdfFromReaderSavedAsTest {

    @Test
    public void theReadersReceiverListsOnlyACopiedPdfWhateverNumberedNameItWasSavedUnder() throws Exception {
        HomeActivity home = ReaderSteps.home("ar");
        downloadText(home);
        ReaderOnePageActivity_ reader = ReaderSteps.open(home, BOOK).get();
        // the manifest's receiver waits, so the reader's own handles each completion
        List<Runnable> held = new ArrayList<>();
        BackgroundExecutor.setExecutor(held::add);

        // the PDF's place in Documents is taken by a folder: the copy fails and nothing is listed
        File taken = new File(PdfFile.getPdfDirectory(), "1504.pdf");
        assertTrue(taken.mkdirs());
        reader.getToolBar().findViewById(R.id.pdf_fr).performClick();
        long id = RowBook.downloadBooksContainer.get(BOOK_ID);
        hostCompletes(id, hostFetches(id));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PdfFile.isInMyPdfList(BOOK_ID));
        assertTrue(taken.delete());

        // downloaded again, the host saving it as "1504-1.pdf": listed as the book's PDF
        reader.getToolBar().findViewById(R.id.pdf_fr).performClick();
        id = RowBook.downloadBooksContainer.get(BOOK_ID);
        hostSavesAs(id, "1504-1.pdf");
        hostCompletes(id, hostFetches(id));
        waitFor("the PDF listed", () -> PdfFile.isInMyPdfList(BOOK_ID));
        assertEquals(new File(PdfFile.getPdfDirectory(), "1504-1.pdf").getPath(), PdfFile.getPdfById(BOOK_ID).getPdfPath());
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        held.forEach(Runnable::run);
    }
}
