/*
 * Tests a later start: its syncs ask only for changes since their stored dates, and they keep
 * those dates when the test server is down. After `startToHome`, the five last-update dates are
 * snapshotted. `app.onCreate` is then run with the server down, and the test waits on failure logs
 * and on the static update flag. The dates must be unchanged, and the splash must still reach Home
 * with the stored shelf. With the server back up, the book date is moved back and two books are
 * renamed locally before a second start. That shows which books the sync fetched again.
 */
package com.evvavik.alqalam.ui.modules.activities.splash;

import static com.evvavik.alqalam.AppDriver.openSplash;
import static com.evvavik.alqalam.AppDriver.rowTexts;
import static com.evvavik.alqalam.AppDriver.startToHome;
import static com.evvavik.alqalam.AppDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.TestServer;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.business.app.UpdateBooksHelper;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.data.persistor.preference.ApiPreferences;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;
import com.newline.recycleview.ReadyListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** J1, a later start: its syncs ask only for what changed since their dates; with the server down they keep them. */
@RunWith(RobolectricTestRunner.class)
public class LaterStartTest {

    /**
     * Order matters: the wait after the second start compares by index, and index 3 is the book
     * date that is overwritten with `since`.
     */
    private static final String[] KEYS = {ApiPreferences.PERSON_LAST_UPDATED_DATE, ApiPreferences.CATEGORIES_LAST_UPDATED_DATE,
            ApiPreferences.LANGUAGE_LAST_UPDATED_DATE, ApiPreferences.BOOK_LAST_UPDATED_DATE, ApiPreferences.COLLECTION_LAST_UPDATED_DATE};

    @Test
    public void laterStartSyncsOnlyChangesAndWithTheServerDownKeepsItsDatesAndStartsOnWhatItHas() throws Exception {
        startToHome("en");
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        ApiPreferences prefs = ApiPreferences.getInstance(app);

        // This snapshot, taken before the outage, is the baseline for both phases.
        long[] dates = dates(prefs);
        TestServer.down();
        try {
            // Clearing the log means any `onFailure` found below comes from this start and not
            // from `startToHome`.
            ShadowLog.clear();
            app.onCreate(); // the app starts again: its syncs run
            // The book sync is tracked by the static `isUpdateInProgress` flag rather than a log
            // tag, so the wait also needs that flag to be false.
            waitFor("each sync to fail", () -> failed("PersonsApi") && failed("CategoriesApi") && failed("LangaugesApi")
                    && !UpdateBooksHelper.isUpdateInProgress);
            // A failed sync must not move any of the five dates.
            assertArrayEquals(dates, dates(prefs));

            Intent next = shadowOf(openSplash()).getNextStartedActivity();
            assertEquals("straight to Home", HomeActivity.class.getName(), next.getComponent().getClassName());
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
            RecyclerView shelf = ((ReadyListView) home.findViewById(R.id.bookList)).getmRecyclerView();
            waitFor("the shelf", () -> shelf.getChildCount() > 0);
            assertEquals("[The Journey of the Letter, Water Notebooks]", rowTexts(shelf).toString());
        } finally {
            // Putting the server back in `finally` means a failed assertion does not leave it down
            // for the code that follows.
            TestServer.up();
        }

        // books changed after 2026-02-15 12:00 UTC are 1503 and 1504: only they come again
        long since = 1771156800000L;
        // Setting the book date back to `since` makes the next book sync ask only for books
        // changed after it.
        prefs.persist(ApiPreferences.BOOK_LAST_UPDATED_DATE, since);
        // Both books get local names; a sync that fetches only changed books overwrites 1504 and
        // leaves 1500 with its local name.
        for (int id : new int[]{1500, 1504}) {
            Book book = BooksPersistor.getBook(id);
            book.setName("kept " + id);
            BooksPersistor.persist(book);
        }
        app.onCreate();
        waitFor("each sync to store a new date", () -> {
            long[] now = dates(prefs);
            // Index 3 is compared with `since`, not with the snapshot, because `since` replaced
            // the book date above.
            return now[0] > dates[0] && now[1] > dates[1] && now[2] > dates[2] && now[3] > since && now[4] > dates[4];
        });
        assertEquals("kept 1500", BooksPersistor.getBook(1500).getName());
        assertEquals("دفتر الصحراء", BooksPersistor.getBook(1504).getName());
    }

    private static long[] dates(ApiPreferences prefs) {
        long[] dates = new long[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) {
            dates[i] = prefs.get(KEYS[i]);
        }
        return dates;
    }

    private static boolean failed(String tag) {
        // A tag counts as failed once any of its logged messages is exactly "onFailure".
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> "onFailure".equals(log.msg));
    }
}
