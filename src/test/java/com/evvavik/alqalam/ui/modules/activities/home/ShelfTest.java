/*
 * Tests Home's shelf through shelfAfter, which clicks a control, idles the main looper and waits
 * until every adapter item has a child before reading the row texts. The tests change
 * BooksPersistor state directly and then click again so the shelf reloads it. A sync is started
 * with pull(), which sets refreshing and calls the SwipeRefreshLayout's private listener. Before
 * each pull, BOOK_LAST_UPDATED_DATE is stored as 5. The test then waits until the date rises, or
 * until refreshing stops with the date left at 5 while TestServer is down. Sections within each
 * test depend on the state left by the sections before them.
 */
package com.evvavik.alqalam.ui.modules.activities.home;

import static com.evvavik.alqalam.AppDriver.rowTexts;
import static com.evvavik.alqalam.AppDriver.startToHome;
import static com.evvavik.alqalam.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.TestServer;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.data.persistor.database.models.index.IndexPersistor;
import com.evvavik.alqalam.data.persistor.preference.ApiPreferences;
import com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps;
import com.newline.recycleview.ReadyListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;
import java.util.List;

/** J3: the shelf's tabs, its two looks, pull to refresh (a sync's books reach the shelf) and the sort orders. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest {

    @Test
    public void tabsFilterLooksSwitchRefreshSyncsAndSortsOrder() throws Exception {
        HomeActivity home = startToHome("ar");
        assertEquals("[رحلة الحرف, دفتر الصحراء]", shelfAfter(home, R.id.all_books).toString());
        // The flags are written straight to the database; the next tab click reads them back.
        BooksPersistor.updateFavouriteStatus(1504, true);
        BooksPersistor.add(1500);
        assertEquals("[دفتر الصحراء]", shelfAfter(home, R.id.favorite).toString());
        assertEquals("[رحلة الحرف]", shelfAfter(home, R.id.downloaded).toString());
        assertEquals("[رحلة الحرف, دفتر الصحراء]", shelfAfter(home, R.id.text_books).toString());

        // Newest first and alphabetical both give the reverse of the default order here, while
        // oldest first keeps it.
        assertEquals("[دفتر الصحراء, رحلة الحرف]", shelfAfter(home, R.id.sort_newest).toString());
        assertEquals("[رحلة الحرف, دفتر الصحراء]", shelfAfter(home, R.id.sort_oldest).toString());
        assertEquals("[دفتر الصحراء, رحلة الحرف]", shelfAfter(home, R.id.sort_alpha).toString());

        // the list look shows author and categories, with the tab kept
        shelfAfter(home, R.id.favorite);
        assertTrue(list(home).getmRecyclerView().getLayoutManager() instanceof GridLayoutManager);
        assertEquals("[دفتر الصحراء يوسف البكري التصنيف: الطبيعة، الصحراء]", shelfAfter(home, R.id.list_type).toString());
        assertTrue(list(home).getmRecyclerView().getLayoutManager() instanceof LinearLayoutManager);

        // a book that the pull brings shows on the shelf at once
        Book.getDao().deleteById(1504);
        shelfAfter(home, R.id.list_type); // the shelf is built again
        shelfAfter(home, R.id.all_books);
        assertEquals("[1500]", list(home).getmRecyclerView().getTag().toString());
        ApiPreferences prefs = ApiPreferences.getInstance(home);
        // The wait needs a stored date above 5 and a stopped spinner. After that, 1504 is back on
        // the shelf.
        prefs.persist(ApiPreferences.BOOK_LAST_UPDATED_DATE, 5L);
        SwipeRefreshLayout refresh = pull(home);
        waitFor("the book sync", () -> prefs.get(ApiPreferences.BOOK_LAST_UPDATED_DATE) > 5 && !refresh.isRefreshing());
        assertEquals("[1500, 1504]", list(home).getmRecyclerView().getTag().toString());
    }

    @Test
    public void aPullWithALaterContentDateClearsTheDownloadedText() throws Exception {
        HomeActivity home = startToHome("en");
        ReaderSteps.download(home, "The Journey of the Letter", 1501);
        Book book = BooksPersistor.getBook(1501);
        // Setting the stored content date to the epoch makes the book's content date from the
        // server later than it. The sync then drops the downloaded text and its indexes.
        book.setContentUpdatedDate(new Date(0));
        BooksPersistor.persist(book);
        ApiPreferences prefs = ApiPreferences.getInstance(home);
        prefs.persist(ApiPreferences.BOOK_LAST_UPDATED_DATE, 5L);
        SwipeRefreshLayout refresh = pull(home);
        waitFor("the book sync", () -> prefs.get(ApiPreferences.BOOK_LAST_UPDATED_DATE) > 5 && !refresh.isRefreshing());
        assertFalse(BooksPersistor.isDownloaded(1501));
        assertTrue(IndexPersistor.getIndexesOfBook(1501).isEmpty());
    }

    @Test
    public void tabsFollowTheFlagsAndRefreshWithTheServerDownKeepsTheDate() throws Exception {
        HomeActivity home = startToHome("en");
        // a collection's downloaded member is listed under Downloaded; an unmarked favourite leaves the tab empty
        BooksPersistor.add(1503);
        assertEquals("[Rivers at Dawn]", shelfAfter(home, R.id.downloaded).toString());
        BooksPersistor.updateFavouriteStatus(1501, true);
        assertEquals("[The Journey of the Letter]", shelfAfter(home, R.id.favorite).toString());
        BooksPersistor.updateFavouriteStatus(1501, false);
        shelfAfter(home, R.id.all_books);
        assertEquals("[]", shelfAfter(home, R.id.favorite).toString());
        assertEquals(View.VISIBLE, list(home).getChildAt(1).getVisibility()); // the empty shelf
        // a book without text leaves the Text tab
        Book book = BooksPersistor.getBook(1501);
        // Clearing hasTextContent takes effect on the Text tab only after the shelf is rebuilt.
        // The remaining row is matched by prefix because the list look shows more than the title.
        book.setHasTextContent(false);
        BooksPersistor.persist(book);
        shelfAfter(home, R.id.list_type); // the shelf is built again
        List<String> rows = shelfAfter(home, R.id.text_books);
        assertEquals(rows.toString(), 1, rows.size());
        assertTrue(rows.toString(), rows.get(0).startsWith("Water Notebooks"));

        ApiPreferences prefs = ApiPreferences.getInstance(home);
        prefs.persist(ApiPreferences.BOOK_LAST_UPDATED_DATE, 5L);
        // With the server down, the refresh must still stop and leave the stored date at 5.
        // finally brings the server back even when an assertion fails.
        TestServer.down();
        try {
            SwipeRefreshLayout refresh = pull(home);
            waitFor("the refresh to stop", () -> !refresh.isRefreshing());
            assertEquals(Long.valueOf(5), prefs.get(ApiPreferences.BOOK_LAST_UPDATED_DATE));
        } finally {
            TestServer.up();
        }
    }

    private static ReadyListView list(HomeActivity home) {
        return home.findViewById(R.id.bookList);
    }

    /**
     * The adapter's item count is read once, after idling, and the wait then lasts until that many
     * rows are laid out.
     */
    private static List<String> shelfAfter(HomeActivity home, int clickedId) throws InterruptedException {
        home.findViewById(clickedId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView shelf = list(home).getmRecyclerView();
        int rows = shelf.getAdapter().getItemCount();
        waitFor("the shelf", () -> shelf.getChildCount() == rows);
        return rowTexts(shelf);
    }

    /** Pulls the shelf down: the gesture ends in the layout's refresh listener (a view animation Robolectric does not run). */
    private static SwipeRefreshLayout pull(HomeActivity home) {
        SwipeRefreshLayout refresh = list(home).getmSwipeRefreshLayout();
        // Fails if refresh is disabled, because a real pull could not start then. The private
        // mListener field is read by reflection.
        assertTrue(refresh.isEnabled());
        refresh.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        return refresh;
    }
}
