/*
 * Checks search across all downloaded books, from the home screen's search button through to the
 * reader. Two books are downloaded, then one search activity is reused for three queries, so each
 * wait has to tell new results apart from the previous query's rows. `assertMarkedOnItsPage`
 * checks that the opened reader shows the word underlined on a page at or after its section's
 * first page. `headers` reads the sticky-header decoration's private header map by reflection. The
 * screen qualifier is changed just before the last query, so only the reader started by that click
 * sees a tablet in landscape.
 */
package com.evvavik.alqalam.ui.modules.activities.search;

import static com.evvavik.alqalam.AppDriver.rowTexts;
import static com.evvavik.alqalam.AppDriver.waitFor;
import static com.evvavik.alqalam.ui.modules.activities.bookSummary.BookSteps.download;
import static com.evvavik.alqalam.ui.modules.activities.bookSummary.BookSteps.openCollection;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eowise.recyclerview.stickyheaders.StickyHeadersItemDecoration;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;
import com.evvavik.alqalam.ui.modules.activities.reader.ReaderOnePageActivity_;
import com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps;
import com.evvavik.alqalam.ui.modules.activities.reader.ReaderTwoPagesActivity_;
import com.evvavik.alqalam.ui.modules.activities.reader.readerUtils.BookContentHelper;
import com.evvavik.alqalam.ui.widgets.SimpleListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** J13: search the text of all downloaded books from the drawer; a hit in a section opens the reader at it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchAllContentTest {

    @Test
    public void searchAllDownloadedText() throws Exception {
        // The book ids 1502 and 1503 downloaded here come back later as header keys and as the
        // `mBookId` extra.
        HomeActivity home = ReaderSteps.home("en");
        HomeActivity collection = openCollection(home);
        download(collection, "Notes on the Quiet Sea", 1502);
        download(collection, "Rivers at Dawn", 1503);

        home.findViewById(R.id.search_allContent).performClick();
        // The search activity is built from the intent that the click started; `setup` carries it
        // through to resumed.
        SearchAllContentActivity_ search = Robolectric.buildActivity(SearchAllContentActivity_.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = ((SimpleListView) search.findViewById(R.id.list_simple_list_view)).getmRecyclerView();
        EditText box = search.findViewById(R.id.et_search);

        // an empty search finds nothing
        search.findViewById(R.id.clickSearch).performClick();
        // Idling the main looper makes sure work the click posted to the main thread has run
        // before the adapter is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());

        box.setText("morning");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // This waits until rows are laid out, so the count and the row texts read afterwards come
        // from this query.
        waitFor("the hits", () -> list.getChildCount() > 0);
        assertEquals(7, list.getAdapter().getItemCount());
        List<String> rows = rowTexts(list);
        // The row text is passed as the failure message, so a mismatch shows what the first row
        // actually held.
        assertTrue(rows.get(0), rows.get(0).startsWith("Notes on the Quiet Sea ") && rows.get(0).contains("in the morning"));

        // one header per book, above the first hit of each
        assertTrue(list.getLayoutManager().getTopDecorationHeight(list.getChildAt(0)) > 0);
        // The second row belongs to the same book as the first, so it must get no top decoration;
        // a book's header sits only above its first hit.
        assertEquals(0, list.getLayoutManager().getTopDecorationHeight(list.getChildAt(1)));
        // Position 6 is the last of the 7 hits, so scrolling there makes the decoration build the
        // second book's header as well.
        list.scrollToPosition(6);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("1502 Notes on the Quiet Sea", "1503 Rivers at Dawn"), headers(list));

        // a hit in a subject opens the reader at its book and content, on the page of that section with the word marked
        box.setText("lighthouse");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Both the hit count and the child count must be 1, so the click lands on the new row and
        // not on a row left over from the 7-hit list.
        waitFor("the hits", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(ReaderOnePageActivity_.class.getName(), intent.getComponent().getClassName());
        assertEquals(1502, intent.getIntExtra("mBookId", 0));
        assertEquals(150223, intent.getIntExtra("mContentID", 0));
        assertEquals("lighthouse", intent.getStringExtra("searchWord"));
        Activity reader = Robolectric.buildActivity(ReaderOnePageActivity_.class, intent).setup().get();
        // Type "S" and section 150223 give the section's first page; `android.R.id.content` lets
        // the check look through the whole one-page window.
        assertMarkedOnItsPage(reader, "lighthouse", "S", 150223, android.R.id.content);

        // a hit in an h5, on a tablet in landscape: the two-page reader opens at it
        RuntimeEnvironment.setQualifiers("xlarge-land");
        box.setText("greets");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The text check is needed because the previous query also left exactly one row, so the
        // counts alone could already be true before this search finishes.
        waitFor("the hit", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1 && rowTexts(list).get(0).contains("greets"));
        list.getChildAt(0).performClick();
        // The one-page reader is only created, not set up; the test expects creation alone to
        // start the two-page reader, whose intent is taken from it.
        Activity onePage = Robolectric.buildActivity(ReaderOnePageActivity_.class, shadowOf(search).getNextStartedActivity()).create().get();
        Activity twoPages = Robolectric.buildActivity(ReaderTwoPagesActivity_.class, shadowOf(onePage).getNextStartedActivity()).setup().get();
        assertMarkedOnItsPage(twoPages, "greets", "H5", 150351, R.id.leftPage, R.id.rightPage);
    }

    /** A page of the reader (in one of these containers) shows the word underlined, at or after the section's first page. */
    private static void assertMarkedOnItsPage(Activity reader, String word, String type, int sectionId, int... sides) throws InterruptedException {
        // A one-element array lets the lambda record the marked container while the variable
        // itself stays effectively final.
        View[] marked = new View[1];
        // The condition becomes true once any listed container's `book_content` text carries an
        // `UnderlineSpan`.
        ReaderSteps.load(reader, "the hit's page", () -> {
            for (int side : sides) {
                CharSequence text = ((TextView) reader.findViewById(side).findViewById(R.id.book_content)).getText();
                if (text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), UnderlineSpan.class).length > 0) {
                    // If both sides are marked, the later entry in `sides` wins.
                    marked[0] = reader.findViewById(side);
                }
            }
            return marked[0] != null;
        });
        Spanned shown = (Spanned) ((TextView) marked[0].findViewById(R.id.book_content)).getText();
        // Only the first underline is checked, and its covered text must equal the word exactly.
        UnderlineSpan underline = shown.getSpans(0, shown.length(), UnderlineSpan.class)[0];
        assertEquals(word, shown.subSequence(shown.getSpanStart(underline), shown.getSpanEnd(underline)).toString());
        // Every non-digit is stripped, so for example "Page 12" becomes "12" and parses to 12.
        int page = Integer.parseInt(((TextView) marked[0].findViewById(R.id.page_num)).getText().toString().replaceAll("\\D", ""));
        // The page must be past 1 and no earlier than `BookContentHelper.getPageNumber(type,
        // sectionId)`; the message prints both numbers.
        assertTrue(page + " " + BookContentHelper.getPageNumber(type, sectionId), page > 1 && page >= BookContentHelper.getPageNumber(type, sectionId));
    }

    /** The sticky headers that the list's decoration made, as "book id name". */
    @SuppressWarnings("unchecked")
    private static List<String> headers(RecyclerView list) throws Exception {
        // `mHeaders` is a private field of the library decoration, so it is read by reflection as
        // a map from a long key to the header view.
        Field field = StickyHeadersItemDecoration.class.getDeclaredField("mHeaders");
        field.setAccessible(true);
        List<String> headers = new ArrayList<>();
        // Every decoration on the list is scanned, but only sticky-header decorations contribute.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof StickyHeadersItemDecoration) {
                // Copying into a `TreeMap` sorts the headers by key, so 1502 always comes before
                // 1503 whatever order the original map holds.
                for (Map.Entry<Long, View> header : new TreeMap<>((Map<Long, View>) field.get(list.getItemDecorationAt(i))).entrySet()) {
                    headers.add(header.getKey() + " " + ((TextView) header.getValue().findViewById(R.id.letter_name)).getText());
                }
            }
        }
        return headers;
    }
}
