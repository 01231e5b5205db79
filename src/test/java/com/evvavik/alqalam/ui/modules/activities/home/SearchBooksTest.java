/*
 * Tests Home's search panel. search() opens the panel, types into its SearchView, picks a mode
 * button and taps search, then returns the intent that starts the result list, or null when
 * nothing starts. results() builds that intent into a BookListActivity_, and rows() waits until
 * every adapter item has a child view before reading the texts. The first test covers a blank
 * query, the three modes and the list's segmented sort control. The second test, in Arabic, covers
 * finding a book by its number and matching different Arabic letter forms.
 */
package com.evvavik.alqalam.ui.modules.activities.home;

import static com.evvavik.alqalam.AppDriver.rowTexts;
import static com.evvavik.alqalam.AppDriver.startToHome;
import static com.evvavik.alqalam.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.ui.modules.activities.booksList.BookListActivity_;
import com.newline.recycleview.ReadyListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J6: the search panel on Home: any word, all words, exact phrase; the book list holds the matching books. */
@RunWith(RobolectricTestRunner.class)
public class SearchBooksTest {

    @Test
    public void searchByAnyWordAllWordsAndExactPhraseListsJustTheMatchingBooks() throws Exception {
        HomeActivity home = startToHome("en");
        assertNull("an empty query is refused", search(home, "  ", R.id.any_word));

        // Any word with Rivers and Notebooks lists the books that contain either word. The list
        // screen is kept for the sort checks below.
        BookListActivity_ list = results(search(home, "Rivers Notebooks", R.id.any_word));
        assertEquals("Search results for: Rivers Notebooks", ((TextView) list.findViewById(R.id.title)).getText().toString());
        assertEquals("[Rivers at Dawn, Water Notebooks]", rows(list).toString());
        // All words with the Sea needs both words, so only Notes on the Quiet Sea matches. Exact
        // phrase with the Letter matches only The Journey of the Letter.
        assertEquals("[Notes on the Quiet Sea]", rows(results(search(home, "the Sea", R.id.all_word))).toString());
        assertEquals("[The Journey of the Letter]", rows(results(search(home, "the Letter", R.id.same))).toString());

        // the list's sort orders: newest first, then by name
        View sort = list.findViewById(R.id.segmented_control);
        // Segment 0 sorts newest first and segment 2 sorts by name; segment 1 is not used here.
        tapSegment(sort, 0);
        assertEquals("[Water Notebooks, Rivers at Dawn]", rows(list).toString());
        tapSegment(sort, 2);
        assertEquals("[Rivers at Dawn, Water Notebooks]", rows(list).toString());
    }

    @Test
    public void aNumberFindsTheBookWithThatIdAndArabicLetterFormsMatch() throws Exception {
        HomeActivity home = startToHome("ar");
        // A query of digits, here 1504, finds the book with that id rather than matching a title.
        assertEquals("[دفتر الصحراء]", rows(results(search(home, "1504", R.id.any_word))).toString());
        // teh marbuta (U+0629) in the name is found by heh with yeh above (U+06C0)
        assertEquals("[رحلة الحرف]", rows(results(search(home, "رحل\u06c0", R.id.all_word))).toString());
    }

    /** Opens the search panel, types the query, picks the mode and taps search: the activity that starts, if any. */
    private static Intent search(HomeActivity home, String query, int mode) {
        home.findViewById(R.id.home_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((SearchView) home.findViewById(R.id.search)).setQuery(query, false);
        home.findViewById(mode).performClick();
        home.findViewById(R.id.do_search).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    private static BookListActivity_ results(Intent intent) {
        return Robolectric.buildActivity(BookListActivity_.class, intent).setup().get();
    }

    private static List<String> rows(BookListActivity_ list) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView books = ((ReadyListView) list.findViewById(R.id.bookList)).getmRecyclerView();
        // Waits until the number of child views equals the adapter's item count, so the texts
        // cover the whole result list.
        waitFor("the list", () -> books.getChildCount() == books.getAdapter().getItemCount());
        return rowTexts(books);
    }

    /**
     * Taps a segment with a down and an up touch at its centre, taking the control as three
     * equal-width segments. For example, index 2 on a 300-pixel control gives x = 300 × 2.5 / 3 =
     * 250. The y of 5 keeps the touch near the top edge.
     */
    private static void tapSegment(View sort, int index) {
        float x = sort.getWidth() * (index + 0.5f) / 3;
        long now = SystemClock.uptimeMillis();
        sort.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        sort.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
    }
}
