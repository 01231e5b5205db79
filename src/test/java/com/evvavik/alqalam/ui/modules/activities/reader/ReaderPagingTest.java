/*
 * Checks page turning in the one-page reader: the saved first position, swipes, the side shadows,
 * the page slider, and reopening at the page last shown. The test uses ReaderSteps to download
 * book 1501 and open it. Each turn is confirmed by waiting for the "- n -" page number. The
 * ActivityController is kept so that the first reader can be fully destroyed before a second one
 * is opened.
 */
package com.evvavik.alqalam.ui.modules.activities.reader;

import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.download;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.home;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.open;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.settle;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.swipe;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.tap;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.text;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.waitForPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** J14: open a downloaded book at its saved position and turn its pages by swipe, tap and slider. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderPagingTest {

    @Test
    public void opensAtTheSavedPageAndTurnsPages() throws Exception {
        HomeActivity home = home("en");
        download(home, "The Journey of the Letter", 1501);
        ActivityController<ReaderOnePageActivity_> controller = open(home, "The Journey of the Letter");
        ReaderOnePageActivity_ reader = controller.get();
        View page = reader.findViewById(R.id.book_content);

        // The slider's maximum must equal the number of paginated pages.
        int pages = reader.getContentView().getPageSize();
        assertEquals("- 1 -", text(reader, R.id.page_num));
        assertTrue(text(reader, R.id.book_content).startsWith("This is a small book about the letter"));
        SeekBar slider = reader.findViewById(R.id.page_slider);
        assertEquals(pages, slider.getMax());

        // A 220-pixel leftward swipe turns forward to page 2.
        swipe(page, 250, 30);
        waitForPage(reader, 2);
        assertEquals(View.VISIBLE, reader.getToolBar().getVisibility()); // a swipe is no long press
        // A 100-pixel swipe is below the turning distance, so the page stays at 2.
        swipe(page, 200, 100); // too short: no turn
        // An always-true condition just runs the looper for one 50 ms step, so that any late turn
        // would show up.
        settle("a frame", () -> true);
        assertEquals("- 2 -", text(reader, R.id.page_num));
        swipe(page, 30, 250);
        waitForPage(reader, 1);

        // A click on leftShadow goes forward and a click on note_container goes back.
        reader.findViewById(R.id.leftShadow).performClick();
        waitForPage(reader, 2);
        reader.findViewById(R.id.note_container).performClick();
        waitForPage(reader, 1);

        int width = slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight();
        // The tap lands 5/pages of the way along the slider's track, inside its padding. For
        // example, with 20 pages and a 400-pixel track, the tap falls at padding plus 100, which
        // is page 5.
        tap(slider, slider.getPaddingLeft() + width * 5f / pages, slider.getHeight() / 2f);
        waitForPage(reader, 5);

        reader.getToolBar().findViewById(R.id.toolbar_back).performClick();
        assertTrue(reader.isFinishing());
        // The first reader is destroyed before a fresh one is opened, so page 5 must come from the
        // saved position.
        controller.pause().stop().destroy();
        ActivityController<ReaderOnePageActivity_> again = open(home, "The Journey of the Letter");
        waitForPage(again.get(), 5);
    }
}
