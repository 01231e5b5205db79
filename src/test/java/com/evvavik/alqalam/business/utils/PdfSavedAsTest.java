package com.evvavik.alqalam.business.utils;

import static com.evvavik.alqalam.AppDriver.waitFor;
import static com.evvavik.alqalam.business.utils.PdfDriver.BOOK_ID;
import static com.evvavik.alqalam.business.utils.PdfDriver.downloadText;
import static com.evvavik.alqalam.business.utils.PdfDriver.hostCompletes;
import static com.evvavik.alqalam.business.utils.PdfDriver.hostFetches;
import static com.evvavik.alqalam.business.utils.PdfDriver.hostSavesAs;
import static com.evvavik.alqalam.business.utils.PdfDriver.tapPdfButton;
import static org.junit.Assert.assertEquals;

import com.evvavik.alqalam.AppDriver;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;
import com.evvavik.alqalam.ui.widgets.RowBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * J22: the PDF downloaded from the book's details, which the download manager saved under a numbered name, is
 * listed as the book's. (One test per class: the app keeps its state in statics.)
 */
@RunWith(RobolectricTestRunner.class)
public class PdfSavedAsTest {

    @Test
    public void listsAPdfThatTheDownloadManagerSavedUnderANumberedName() throws Exception {
        HomeActivity home = AppDriver.startToHome("ar");
        downloadText(home);
        tapPdfButton(home);
        long id = RowBook.downloadBooksContainer.get(BOOK_ID);
        hostSavesAs(id, "1504-1.pdf");
        hostCompletes(id, hostFetches(id));
        waitFor("the PDF listed", () -> PdfFile.isInMyPdfList(BOOK_ID));
        assertEquals(new File(PdfFile.getPdfDirectory(), "1504-1.pdf").getPath(), PdfFile.getPdfById(BOOK_ID).getPdfPath());
    }
}
