/*
 * Tests the reader's table of contents. The first test opens the book with start and taps contents
 * while the pages load, expecting a toast and no list. After loaded, it reads each row's title,
 * left padding and page number. It checks each page against where that section's opening words
 * appear, rebinds a shown row to an entry without a page, and taps a row to go to its page. The
 * second test inflates a tablet row and binds it twice, checking that a row reused for a section
 * without a page drops the old page number and indent.
 */
package com.evvavik.alqalam.ui.modules.activities.reader;

import static com.evvavik.alqalam.ui.modules.activities.reader.BookmarksTest.list;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.download;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.home;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.loaded;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.settle;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.start;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.text;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.waitForPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;
import com.evvavik.alqalam.ui.modules.activities.reader.fragments.BookTextListFragment;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.RowDialogTap;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.TextDialogs;
import com.evvavik.alqalam.ui.widgets.RowDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import my.smart.reader.models.Page;

/** J19: the reader's table of contents: five levels with their pages; a row goes to its page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentsTest {

    /** The number of the page whose text holds these words. */
    private static int pageOf(ReaderOnePageActivity_ reader, String words) {
        // Scans the pages in the map's order and returns the first one whose text holds the words;
        // the AssertionError names words that appear on no page.
        for (Page page : reader.getContentView().getPages().values()) {
            if (page.getContentText().contains(words)) {
                return page.getPageNumber();
            }
        }
        throw new AssertionError(words);
    }

    /** The list's row at this position, scrolled into view. */
    private static View rowAt(RecyclerView rows, int position) throws InterruptedException {
        // The contents can be longer than the screen, and findViewHolderForAdapterPosition gives
        // null for a row that is not laid out, so the row is scrolled into view and waited for
        // first.
        rows.scrollToPosition(position);
        settle("row " + position, () -> rows.findViewHolderForAdapterPosition(position) != null);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsTheSectionsWithTheirPagesAndGoesToOne() throws Exception {
        HomeActivity home = home("en");
        download(home, "The Journey of the Letter", 1501);
        ReaderOnePageActivity_ reader = start(home, "The Journey of the Letter").get();
        View contents = reader.getToolBar().findViewById(R.id.index_book);

        // while the pages load: a toast, no list
        contents.performClick();
        // The toast must carry the loading message, and no ListDialog may have opened yet.
        assertEquals(reader.getString(R.string.message_loading_content), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof TextDialogs.ListDialog);

        loaded(reader);
        contents.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rows = list(dialog);
        List<String> titles = new ArrayList<>();
        List<Integer> indents = new ArrayList<>();
        // The loop runs to the adapter's item count, not the child count, so rows off screen are
        // reached through rowAt.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            TextView title = rowAt(rows, i).findViewById(R.id.title);
            titles.add(title.getText().toString().trim());
            indents.add(title.getPaddingLeft());
        }
        assertEquals(Arrays.asList("The Journey of the Letter", "Chapter One: From Carving to Paper", "Stone and Clay",
                "Clay Tablets", "Tally Marks", "Reed and Ink", "Chapter Two: The Hand and the Line", "Learning to Write",
                "The Pupil's Notebook"), titles);
        // Left padding grows with level: 30 for the book title, 100 for chapters, then 150, 200
        // and 250. "Reed and Ink" and "Stone and Clay" both have 150, so they share a level.
        assertEquals(Arrays.asList(30, 100, 150, 200, 250, 150, 100, 150, 150), indents); // by level, 1 to 5
        // The first entry, the book's title, is on page 1; every other page is found from an
        // opening phrase of its section rather than fixed.
        int[] pages = {1, pageOf(reader, "Before people knew ink"), pageOf(reader, "Stone is patient"),
                pageOf(reader, "A single tablet was"), pageOf(reader, "The oldest things written"), pageOf(reader, "A pen made of reed"),
                pageOf(reader, "An Arabic letter joins"), pageOf(reader, "A child begins"), pageOf(reader, "A school notebook")};
        for (int i = 0; i < pages.length; i++) {
            // The value view shows the page number as text; the title serves as the failure
            // message.
            assertEquals(titles.get(i), String.valueOf(pages[i]),
                    ((TextView) rowAt(rows, i).findViewById(R.id.value)).getText().toString());
        }

        // a row bound again to an entry without a value shows no value and no indent
        TextDialogs.DialogContent none = new TextDialogs.DialogContent();
        none.mTitle = "Stone and Clay";
        none.mValue = "-1";
        RowDialog row = (RowDialog) rowAt(rows, 2);
        row.bindViews(none, 2);
        assertEquals(View.GONE, row.findViewById(R.id.value).getVisibility());
        assertEquals(0, ((TextView) row.findViewById(R.id.title)).getPaddingLeft());

        // Position 4 is "Tally Marks". After the tap, the reader must reach its page, the dialog
        // must close, and the shown text must hold the section's opening.
        rowAt(rows, 4).performClick(); // Tally Marks
        waitForPage(reader, pages[4]);
        assertFalse(dialog.isShowing());
        assertTrue(text(reader, R.id.book_content).contains("The oldest things written"));
    }

    /** The tablet's contents list reuses its rows: a section without a page (-1) keeps no page or indent of the last. */
    @Test
    public void aReusedRowForASectionWithoutAPageShowsNoneOfTheLast() {
        // Inflating the row layout with no parent gives a standalone row that can be bound
        // directly.
        RowDialogTap row = (RowDialogTap) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.view_text_3_row, null);
        BookTextListFragment.FragmentContent paged = new BookTextListFragment.FragmentContent();
        paged.mTitle = "Clay Tablets";
        paged.mValue = "4";
        paged.level = 4;
        // The first bind gives the row a page number and a level-4 indent, so the second bind must
        // clear both.
        row.bindViews(paged, 3);
        BookTextListFragment.FragmentContent unpaged = new BookTextListFragment.FragmentContent();
        unpaged.mTitle = "Tally Marks";
        unpaged.mValue = "-1";
        row.bindViews(unpaged, 4);
        assertEquals(View.GONE, row.findViewById(R.id.value).getVisibility());
        TextView title = row.findViewById(R.id.title);
        // Summing both paddings checks that neither side keeps an indent, whichever way the layout
        // runs.
        assertEquals(0, title.getPaddingLeft() + title.getPaddingRight());
    }
}
