package com.evvavik.alqalam.ui.modules.activities.search;

import static com.evvavik.alqalam.AppDriver.rowTexts;
import static com.evvavik.alqalam.AppDriver.waitFor;
import static com.evvavik.alqalam.ui.modules.activities.bookSummary.BookSteps.download;
import static com.evvavik.alqalam.ui.modules.activities.bookSummary.BookSteps.openCollection;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eowise.recyclerview.stickyheaders.StickyHeadersItemDecoration;
import com.evvavik.alqalam.AppDriver;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.utils.SoundService;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;
import com.evvavik.alqalam.ui.modules.activities.reader.ReaderOnePageActivity_;
import com.evvavik.alqalam.ui.widgets.SimpleListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** J13: search the text of all downloaded books from the drawer; a hit opens the reader. */
@RunWith(RobolectricTestRunner.class)
public class SearchAllContentTest {

    @Test
    public void searchAllDownloadedText() throws Exception {
        HomeActivity home = AppDriver.startToHome("en");
        HomeActivity collection = openCollection(home);
        download(collection, "Notes on the Quiet Sea", 1502);
        download(collection, "Rivers at Dawn", 1503);

        home.findViewById(R.id.search_allContent).performClick();
        SearchAllContentActivity_ search = Robolectric.buildActivity(SearchAllContentActivity_.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = ((SimpleListView) search.findViewById(R.id.list_simple_list_view)).getmRecyclerView();
        EditText box = search.findViewById(R.id.et_search);

        // an empty search finds nothing
        search.findViewById(R.id.clickSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());

        box.setText("morning");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the hits", () -> list.getChildCount() > 0);
        assertEquals(7, list.getAdapter().getItemCount());
        List<String> rows = rowTexts(list);
        assertTrue(rows.get(0), rows.get(0).startsWith("Notes on the Quiet Sea ") && rows.get(0).contains("in the morning"));

        // one header per book, above the first hit of each
        assertTrue(list.getLayoutManager().getTopDecorationHeight(list.getChildAt(0)) > 0);
        assertEquals(0, list.getLayoutManager().getTopDecorationHeight(list.getChildAt(1)));
        list.scrollToPosition(6);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("1502 Notes on the Quiet Sea", "1503 Rivers at Dawn"), headers(list));

        // a hit opens the reader at its book and content, with the word
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(ReaderOnePageActivity_.class.getName(), intent.getComponent().getClassName());
        assertEquals(1502, intent.getIntExtra("mBookId", 0));
        assertEquals(150201, intent.getIntExtra("mContentID", 0));
        assertEquals("morning", intent.getStringExtra("searchWord"));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SoundService.class),
                Robolectric.setupService(SoundService.class).onBind(null));
        ReaderOnePageActivity_ reader = Robolectric.buildActivity(ReaderOnePageActivity_.class, intent).setup().get();
        assertFalse(reader.isFinishing());
    }

    /** The sticky headers that the list's decoration made, as "book id name". */
    @SuppressWarnings("unchecked")
    private static List<String> headers(RecyclerView list) throws Exception {
        Field field = StickyHeadersItemDecoration.class.getDeclaredField("mHeaders");
        field.setAccessible(true);
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof StickyHeadersItemDecoration) {
                for (Map.Entry<Long, View> header : new TreeMap<>((Map<Long, View>) field.get(list.getItemDecorationAt(i))).entrySet()) {
                    headers.add(header.getKey() + " " + ((TextView) header.getValue().findViewById(R.id.letter_name)).getText());
                }
            }
        }
        return headers;
    }
}
