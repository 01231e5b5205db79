/*
 * Drives one user journey through a book's details screen: Home starts in English, the collection
 * is opened, and tapping a book gives a PagerBookDetailsActivity_ whose pages are found by book id
 * through BookSteps.page. The sections share state and run in order. The favourite set on the page
 * is read back from BooksPersistor and from Home's Favourite tab. The download that succeeds once
 * the saved network is restored is what makes the table-of-contents button visible on a second
 * details screen. That button opens a FragmentHolderActivity_ whose rows are then tapped. Moving a
 * section earlier breaks the ones after it.
 */
package com.evvavik.alqalam.ui.modules.activities.bookSummary;

import static com.evvavik.alqalam.AppDriver.rowTexts;
import static com.evvavik.alqalam.AppDriver.waitFor;
import static com.evvavik.alqalam.ui.modules.activities.bookSummary.BookSteps.openCollection;
import static com.evvavik.alqalam.ui.modules.activities.bookSummary.BookSteps.openDetails;
import static com.evvavik.alqalam.ui.modules.activities.bookSummary.BookSteps.page;
import static com.evvavik.alqalam.ui.modules.activities.bookSummary.BookSteps.shelf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvavik.alqalam.AppDriver;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.ui.modules.activities.FragmentHolderActivity_;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;
import com.evvavik.alqalam.ui.modules.fragments.BookIndexFragment;
import com.evvavik.alqalam.ui.widgets.RowBookIndex;
import com.newline.recycleview.ReadyListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** J8: a book's details from the shelf: pager, cover, brief, favourite, share, download, table of contents. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailsTest {

    /**
     * Casts the found view to TextView, so an id that names another kind of view throws
     * ClassCastException, and an id missing from the page throws NullPointerException.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsOfTheShelfsBooks() throws Exception {
        HomeActivity home = AppDriver.startToHome("en");
        HomeActivity collection = openCollection(home);
        // Ids 1502 and 1503 are the collection's two books in list order, so tapping the first one
        // opens the pager at position 0.
        PagerBookDetailsActivity_ pager = openDetails(collection, "Notes on the Quiet Sea");

        // the pager holds the list's books, at the one tapped
        assertEquals(Arrays.asList(1502, 1503), pager.mBookIds);
        assertEquals(0, pager.mPager.getCurrentItem());
        // page() idles the main looper before the lookup so that the pager's fragments exist.
        View page = page(pager, 1502);
        assertEquals("Notes on the Quiet Sea", text(page, R.id.book_name));
        // The author is shown inside double quotes, so the expected text includes them.
        assertEquals("\"Omar Haddad\"", text(page, R.id.author));
        assertTrue(text(page, R.id.tv_book_brief).startsWith("A traveller's notebook about a calm sea"));
        ImageView cover = page.findViewById(R.id.image);
        // The cover counts as loaded only once the ImageView holds Picasso's drawable, which is
        // compared by simple class name.
        waitFor("the cover from the server", () -> cover.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        // The book is not downloaded yet, so its table-of-contents button is INVISIBLE; the last
        // section expects VISIBLE after the download.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.index).getVisibility());
        // Paging to position 1 creates the second book's page. The pager then goes back to 0 so
        // that later clicks land on the 1502 page still held in page.
        pager.mPager.setCurrentItem(1);
        assertEquals("Rivers at Dawn", text(page(pager, 1503), R.id.book_name));
        pager.mPager.setCurrentItem(0);

        // favourite: Home's Favourite tab follows
        page.findViewById(R.id.favorite).performClick();
        // The flag is read straight from the database and then through Home's Favourite tab. The
        // second click toggles it back off.
        assertTrue(BooksPersistor.isFavorite(1502));
        home.findViewById(R.id.favorite).performClick();
        assertEquals(Arrays.asList("Notes on the Quiet Sea"), rowTexts(shelf(home)));
        page.findViewById(R.id.favorite).performClick();
        assertFalse(BooksPersistor.isFavorite(1502));

        // share: the chooser carries the book's name and brief
        page.findViewById(R.id.share).performClick();
        // The share click starts a chooser, and the ACTION_SEND intent is carried inside it as the
        // EXTRA_INTENT parcelable.
        Intent send = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // (?s) lets . match newlines, so the name and the brief may be on separate lines but must
        // come in that order. The text is also the failure message.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT)
                .matches("(?s).*Notes on the Quiet Sea.*A traveller's notebook about a calm sea.*"));

        // download without a network: a toast, the screen stays
        ConnectivityManager connectivity = (ConnectivityManager) pager.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back after the offline check. Setting
        // it to null makes the device look offline.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        page.findViewById(R.id.start_download).performClick();
        assertEquals("Check your internet connection", ShadowToast.getTextOfLatestToast());
        // Offline, the click must leave the screen open. Once the network is restored, the same
        // click finishes the activity, and the download is polled until book 1502 is stored.
        assertFalse(pager.isFinishing());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        page.findViewById(R.id.start_download).performClick();
        assertTrue(pager.isFinishing());
        waitFor("the book's text", () -> BooksPersistor.isDownloaded(1502));

        // the other book's details, paged back to the downloaded one, offer its table of contents
        PagerBookDetailsActivity_ pager2 = openDetails(collection, "Rivers at Dawn");
        // Opening from Rivers at Dawn starts this pager at index 1, so it is paged back to 0 to
        // reach 1502, whose text is now downloaded.
        assertEquals(1, pager2.mPager.getCurrentItem());
        pager2.mPager.setCurrentItem(0);
        View index = page(pager2, 1502).findViewById(R.id.index);
        assertEquals(View.VISIBLE, index.getVisibility());
        index.performClick();
        // Robolectric only records the intent that the index click starts, so it is built into a
        // real activity here.
        FragmentHolderActivity_ holder = Robolectric.buildActivity(FragmentHolderActivity_.class,
                shadowOf(pager2).getNextStartedActivity()).setup().get();
        RecyclerView toc = ((ReadyListView) holder.findViewById(R.id.list)).getmRecyclerView();
        waitFor("the table of contents", () -> toc.getChildCount() > 0);
        List<String> rows = rowTexts(toc);
        // The first row is the book's name, then two spaces, then its page number 1.
        assertEquals("Notes on the Quiet Sea  1", rows.get(0));
        assertTrue(rows.toString(), rows.contains("Chapter One: Colours  1") && rows.contains("Chapter Two: Tides  1"));
        // a row bound again to an entry without a page goes nowhere when tapped
        BookIndexFragment fragment = (BookIndexFragment) holder.getSupportFragmentManager().findFragmentById(R.id.content);
        // TitleBuilder is an inner class of the fragment, so an instance needs fragment.new. Only
        // the view at child 2 is rebound.
        RowBookIndex row = (RowBookIndex) toc.getChildAt(2);
        row.bindViews(fragment.new TitleBuilder("Chapter Two: Tides", 2, 0), 2);
        row.performClick();
        assertFalse(holder.isFinishing());
        // a row's page closes the table of contents
        toc.getChildAt(1).performClick();
        assertTrue(holder.isFinishing());
    }
}
