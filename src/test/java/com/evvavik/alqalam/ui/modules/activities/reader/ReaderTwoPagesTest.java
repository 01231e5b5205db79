/*
 * Runs the reader with the xlarge-land qualifiers, where the one-page reader starts the two-page
 * reader and finishes. The tests take the started Intent from the one-page reader and build the
 * two-page activity from it. The first test checks an Arabic book laid out right to left: page 1
 * on the right, page 2 on the left, with swipes moving two pages at a time and each side reporting
 * its own page. The second test checks that a PDF download begun from the toolbar can be stopped
 * through a dialog and then started again.
 */
package com.evvavik.alqalam.ui.modules.activities.reader;

import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.download;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.home;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.load;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.row;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.settle;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.utils.PdfDriver;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;
import com.evvavik.alqalam.ui.widgets.RowBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J14 on a tablet in landscape: an Arabic book on two pages side by side, turned right to left. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xlarge-land")
public class ReaderTwoPagesTest {

    /**
     * Both sides use the same child ids, so each lookup goes through the side's container first.
     */
    private static String side(Activity reader, int container, int id) {
        return ((TextView) reader.findViewById(container).findViewById(id)).getText().toString();
    }

    @Test
    public void showsTwoPagesAndSwipesRightToLeft() throws Exception {
        HomeActivity home = home("ar");
        download(home, "رحلة الحرف", 1500);
        row(home, "رحلة الحرف").performClick();
        ReaderOnePageActivity_ onePage = Robolectric.buildActivity(ReaderOnePageActivity_.class,
                shadowOf(home).getNextStartedActivity()).create().get(); // it finishes in onCreate: the host goes no further
        Intent twoPages = shadowOf(onePage).getNextStartedActivity();
        assertTrue(onePage.isFinishing());
        ReaderTwoPagesActivity_ reader = Robolectric.buildActivity(ReaderTwoPagesActivity_.class, twoPages).setup().get();
        // The right side must read "- 1 -" and the left side must have a number, so that both
        // halves of the spread are filled.
        load(reader, "the spread", () -> side(reader, R.id.rightPage, R.id.page_num).equals("- 1 -")
                && !side(reader, R.id.leftPage, R.id.page_num).isEmpty());
        // right to left: page 1 on the right, page 2 on the left, each with its own text
        assertTrue(side(reader, R.id.rightPage, R.id.book_content).startsWith("هذا كتاب صغير عن الحرف"));
        assertEquals("- 2 -", side(reader, R.id.leftPage, R.id.page_num));
        // The left side's text must be exactly page 2's content as the content view holds it.
        assertEquals(reader.getContentView().getBookPage(2).getContentText(), side(reader, R.id.leftPage, R.id.book_content));

        View right = reader.findViewById(R.id.rightPage).findViewById(R.id.book_content);
        // In this right-to-left book, a rightward swipe goes forward one spread, from 1/2 to 3/4.
        swipe(right, 30, 400); // to the right: the next spread in an Arabic book
        settle("the next spread", () -> side(reader, R.id.rightPage, R.id.page_num).equals("- 3 -")
                && !side(reader, R.id.leftPage, R.id.page_num).isEmpty());
        assertEquals("- 4 -", side(reader, R.id.leftPage, R.id.page_num));
        // A leftward swipe goes back to the first spread.
        swipe(right, 400, 30);
        settle("the first spread", () -> side(reader, R.id.rightPage, R.id.page_num).equals("- 1 -"));
        // each side reports its own page: the left one 4, the right one 3
        List<Integer> reported = new ArrayList<>();
        // The callback records every page number that a side reports.
        reader.getContentView().setPageChangedCallback(reported::add);
        reader.getContentView().showPage(3, null);
        // Showing page 3 updates both sides, so two reports are expected.
        settle("both sides", () -> reported.size() == 2);
        // The order of the reports is 4, then 3, so the left side reports first.
        assertEquals(Arrays.asList(4, 3), reported);
    }

    @Test
    public void aPdfDownloadStoppedFromTheToolbarCanStartAgain() throws Exception {
        HomeActivity home = home("ar");
        download(home, PdfDriver.BOOK, PdfDriver.BOOK_ID);
        row(home, PdfDriver.BOOK).performClick();
        ReaderOnePageActivity_ onePage = Robolectric.buildActivity(ReaderOnePageActivity_.class,
                shadowOf(home).getNextStartedActivity()).create().get(); // it hands over to the two-page reader
        ReaderTwoPagesActivity_ reader = Robolectric.buildActivity(ReaderTwoPagesActivity_.class,
                shadowOf(onePage).getNextStartedActivity()).setup().get();
        // The pdf_fr toolbar button is used three times: to start the download, to ask for it to
        // stop, and to start it again.
        View pdf = reader.getToolBar().findViewById(R.id.pdf_fr);
        pdf.performClick();
        // RowBook.downloadBooksContainer holds a value for the book's id once a download is
        // running.
        long first = RowBook.downloadBooksContainer.get(PdfDriver.BOOK_ID);
        pdf.performClick(); // Stop?
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the stop can finish and the toolbar can update.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, reader.getToolBar().findViewById(R.id.toolbar_pdf).getVisibility());
        pdf.performClick();
        // The restart must store a different value than the first download did.
        assertNotEquals(first, (long) RowBook.downloadBooksContainer.get(PdfDriver.BOOK_ID));
    }
}
