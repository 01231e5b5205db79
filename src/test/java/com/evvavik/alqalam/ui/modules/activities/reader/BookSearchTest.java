/*
 * Opens a downloaded book in the reader, opens the search side menu from the toolbar, and checks
 * the book search. The search box must sit below the toolbar, and a one-letter query must search
 * nothing. A real query must list every page holding the word, in page order. The expected pages
 * come from the reader's own paged content rather than fixed numbers, so the test holds if
 * pagination changes. Tapping a result must move to that page, close the menu and underline the
 * word in the shown text.
 */
package com.evvavik.alqalam.ui.modules.activities.reader;

import static com.evvavik.alqalam.AppDriver.rowTexts;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.download;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.home;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.load;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.open;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.settle;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.waitForPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;
import com.newline.recycleview.ReadyListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import my.smart.reader.models.Page;

/** J20: search in the book from the reader's side menu: the pages found, and going to one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookSearchTest {

    @Test
    public void findsTheWordsPagesAndGoesToOne() throws Exception {
        HomeActivity home = home("en");
        download(home, "The Journey of the Letter", 1501);
        ReaderOnePageActivity_ reader = open(home, "The Journey of the Letter").get();
        DrawerLayout drawer = reader.findViewById(R.id.drawer_layout);
        reader.getToolBar().findViewById(R.id.search_book).performClick();
        load(reader, "the side menu", () -> drawer.isDrawerOpen(Gravity.END));
        SearchView search = reader.findViewById(R.id.search);
        // the box shows below the toolbar, which lies over the top of the reader
        int[] box = new int[2];
        int[] bar = new int[2];
        search.getLocationInWindow(box);
        reader.getToolBar().getLocationInWindow(bar);
        // getLocationInWindow fills in x then y; the box's top must be at or below the toolbar's
        // bottom edge, so the toolbar does not cover it.
        assertTrue(box[1] + " " + bar[1], box[1] >= bar[1] + reader.getToolBar().getHeight());
        ReadyListView results = reader.findViewById(R.id.list_view);

        // one letter is too short: nothing is searched
        search.setQuery("a", true);
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.btns_group).getVisibility());

        search.setQuery("tablets", true);
        RecyclerView rows = results.getmRecyclerView();
        // Waits until rows exist and no layout is pending, so the row texts read below are final.
        settle("the results", () -> rows.getChildCount() > 0 && !rows.isLayoutRequested());
        // The TreeMap orders pages by number, so the expected labels come out ascending, which is
        // the order the result rows must have.
        TreeMap<Integer, String> expected = new TreeMap<>();
        for (Page page : reader.getContentView().getPages().values()) {
            if (page.getContentText().contains("tablets")) {
                expected.put(page.getPageNumber(), "Page " + page.getPageNumber());
            }
        }
        List<String> found = new ArrayList<>();
        for (String row : rowTexts(rows)) {
            assertTrue(row, row.contains("tablets"));
            // Each row ends with its "Page N" label; the substring from the last "Page " keeps
            // only that label, so the matched text before it does not affect the comparison.
            found.add(row.substring(row.lastIndexOf("Page ")));
        }
        // At least two pages must match, so the tap below moves to a page other than the first
        // hit.
        assertTrue(expected.toString(), expected.size() > 1);
        assertEquals(new ArrayList<>(expected.values()), found);

        rows.getChildAt(1).performClick();
        // The second key of the sorted map is the page that the second row stands for.
        int page = expected.keySet().toArray(new Integer[0])[1];
        waitForPage(reader, page);
        load(reader, "the side menu closing", () -> !drawer.isDrawerVisible(Gravity.END));
        TextView text = reader.findViewById(R.id.book_content);
        Spanned shown = (Spanned) text.getText();
        // The word found is marked with an UnderlineSpan, and the first span's range must cover
        // exactly "tablets".
        UnderlineSpan[] marked = shown.getSpans(0, shown.length(), UnderlineSpan.class);
        assertTrue(marked.length > 0);
        assertEquals("tablets", shown.subSequence(shown.getSpanStart(marked[0]), shown.getSpanEnd(marked[0])).toString());
    }
}
