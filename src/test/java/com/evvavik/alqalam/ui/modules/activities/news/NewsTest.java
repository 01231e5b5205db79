/*
 * Drives the news screen end to end under Robolectric. It opens the screen from the home drawer
 * and refreshes it from the server by calling the swipe layout's listener. It then filters the
 * list, opens an item's details and shares it. The helpers idle the main looper before reading
 * rows, reach a private listener field by reflection, and build News records to persist directly.
 * The last step persists items and opens the screen again, and it expects the server item fetched
 * earlier to still be listed, so the steps must stay in this order.
 */
package com.evvavik.alqalam.ui.modules.activities.news;

import static com.evvavik.alqalam.AppDriver.rowTexts;
import static com.evvavik.alqalam.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evvavik.alqalam.AppDriver;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.data.persistor.database.models.News;
import com.evvavik.alqalam.data.persistor.database.models.news.NewsPersistor;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;
import com.newline.recycleview.ReadyListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** J11: news from the drawer: pull to refresh from the server, filter, details, share. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Idling the main looper first runs queued posts such as adapter updates and filtering, so
     * rowTexts sees the list as it stands after the last action.
     */
    private static List<String> rows(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        return rowTexts(list);
    }

    /** The user's pull on the list: the refresh layout calls its listener. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // The refresh layout has no public way to fire its listener, so this reads the private
        // mListener field and calls onRefresh as a real pull would. setRefreshing(true) first puts
        // the spinner in the state a pull leaves, so the later check that it stopped shows that
        // the screen turned it off. If the field is renamed, getDeclaredField throws
        // NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /**
     * Builds an English news record with a fixed title, short text and body. The screen shows a
     * row as its title then its short text, so id 7 gives "Stored 7 Short 7". An active value of 0
     * makes the item that must not be listed.
     */
    private static News stored(int id, int active, String image) {
        News item = new News(id);
        item.setLanguage("en");
        item.setActive(active);
        item.setTitle("Stored " + id);
        item.setShortOfNews("Short " + id);
        item.setBody("<p>Body</p>");
        item.setImageFile(image);
        return item;
    }

    /**
     * Keeps the ids in list order, so comparing two results checks both which items are present
     * and their order.
     */
    private static List<Integer> ids(List<News> items) {
        return items.stream().map(News::getId).collect(Collectors.toList());
    }

    @Test
    public void newsFromTheServer() throws Exception {
        HomeActivity home = AppDriver.startToHome("en");
        home.findViewById(R.id.news).performClick();
        // The click only records an intent on the home shadow; building NewsActivity_ from that
        // intent runs its lifecycle and gives the test a live screen.
        NewsActivity_ news = Robolectric.buildActivity(NewsActivity_.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ReadyListView list = news.findViewById(R.id.list);
        RecyclerView rows = list.getmRecyclerView();
        // With nothing stored, the list is empty until a refresh.
        assertEquals(Collections.emptyList(), rows(rows));

        // pull to refresh fetches the news of the app's language from the server
        pull(list.getmSwipeRefreshLayout());
        // The fetch finishes off the test thread, so waitFor polls until a row is bound instead of
        // checking at once.
        waitFor("the news", () -> rows.getChildCount() > 0);
        String item = "A desert notebook you can read as a PDF The Desert Notebook now comes with a PDF edition in Arabic and English.";
        assertEquals(Collections.singletonList(item), rows(rows));
        assertFalse(list.getmSwipeRefreshLayout().isRefreshing());

        // the search box filters the titles; blank text changes nothing; close shows all again
        EditText box = news.findViewById(R.id.box);
        box.setText("camel");
        // No title holds "camel", so the filter empties the list; the close button then brings
        // every row back.
        assertEquals(Collections.emptyList(), rows(rows));
        news.findViewById(R.id.close_btn).performClick();
        assertEquals(Collections.singletonList(item), rows(rows));
        // Text that is only spaces must act as no filter.
        box.setText("   ");
        assertEquals(Collections.singletonList(item), rows(rows));
        box.setText("desert");
        assertEquals(Collections.singletonList(item), rows(rows));

        // details
        rows.getChildAt(0).performClick();
        // The row click starts the details screen with the item's id under "newsId"; the server's
        // item has id 2.
        Intent intent = shadowOf(news).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("newsId", 0));
        NewsDetailActivity_ detail = Robolectric.buildActivity(NewsDetailActivity_.class, intent).setup().get();
        assertEquals("A desert notebook you can read as a PDF", ((TextView) detail.findViewById(R.id.subject)).getText().toString());
        assertEquals("2026-09-20 15:30:00", ((TextView) detail.findViewById(R.id.date)).getText().toString());
        // The body reaches the WebView through loadDataWithBaseURL, wrapped in a body tag whose
        // dir is ltr for an English app.
        String body = shadowOf((WebView) detail.findViewById(R.id.web_content)).getLastLoadDataWithBaseURL().data;
        assertTrue(body, body.startsWith("<body dir=\"ltr\"><p>The <b>Desert Notebook</b> now has a PDF edition"));

        // share: the chooser carries the body as text
        detail.findViewById(R.id.sms).performClick();
        // Share starts a chooser; its EXTRA_INTENT holds the send intent, and the subject and the
        // body as plain text are read from that intent.
        Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("A desert notebook you can read as a PDF", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT)
                .startsWith("The Desert Notebook now has a PDF edition with pages in Arabic and in English."));

        // a stored item whose image is a pattern with size slots shows; a page holds the list's items, not the inactive one
        NewsPersistor.persist(Arrays.asList(stored(7, 1, "http://127.0.0.1:8765/files/news/news-2.png?w=%d&h=%d"), stored(8, 0, "")));
        // Opening the screen again makes it read the stored items with no pull.
        home.findViewById(R.id.news).performClick();
        NewsActivity_ again = Robolectric.buildActivity(NewsActivity_.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(Arrays.asList("Stored 7 Short 7", item), rows(((ReadyListView) again.findViewById(R.id.list)).getmRecyclerView()));
        // A first page of up to ten items must hold the same ids in the same order as the full
        // list.
        assertEquals(ids(NewsPersistor.getAllNews()), ids(NewsPersistor.getNewsPerPage(0, 10)));
    }
}
