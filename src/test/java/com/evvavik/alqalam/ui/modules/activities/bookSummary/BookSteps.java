package com.evvavik.alqalam.ui.modules.activities.bookSummary;

import static com.evvavik.alqalam.AppDriver.rowTexts;
import static com.evvavik.alqalam.AppDriver.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;
import com.newline.recycleview.ReadyListView;

import org.robolectric.Robolectric;

import java.util.List;

/** Steps a user takes on the shelf and the book details screen, shared by the job tests. */
public final class BookSteps {

    private BookSteps() {
    }

    /** The book list of a screen, once its rows show. */
    public static RecyclerView shelf(Activity activity) throws InterruptedException {
        RecyclerView list = ((ReadyListView) activity.findViewById(R.id.bookList)).getmRecyclerView();
        waitFor("the shelf", () -> list.getChildCount() > 0);
        return list;
    }

    /** The row of a list that shows this text. */
    public static View row(RecyclerView list, String text) {
        List<String> texts = rowTexts(list);
        for (int i = 0; i < texts.size(); i++) {
            if (texts.get(i).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " is not in " + texts);
    }

    /** Taps the collection on Home: Home again, with the collection's two books. */
    public static HomeActivity openCollection(HomeActivity home) throws InterruptedException {
        row(shelf(home), "Water Notebooks").performClick();
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Taps a book's row on a shelf: its details screen. */
    public static PagerBookDetailsActivity_ openDetails(Activity shelfScreen, String title) throws InterruptedException {
        row(shelf(shelfScreen), title).performClick();
        return Robolectric.buildActivity(PagerBookDetailsActivity_.class, shadowOf(shelfScreen).getNextStartedActivity())
                .setup().get();
    }

    /** The details page of this book in the pager. */
    public static View page(PagerBookDetailsActivity_ pager, int bookId) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : pager.getSupportFragmentManager().getFragments()) {
            if (((BookDetailsFragment) fragment).bookId == bookId) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page for book " + bookId);
    }

    /** Downloads a book's text with its details screen's button, as a user does from a shelf. */
    public static void download(Activity shelfScreen, String title, int bookId) throws InterruptedException {
        PagerBookDetailsActivity_ pager = openDetails(shelfScreen, title);
        page(pager, bookId).findViewById(R.id.start_download).performClick();
        waitFor("the text of " + title, () -> BooksPersistor.isDownloaded(bookId));
    }
}
