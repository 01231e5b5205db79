/*
 * Checks the person lists on Home's authors and translators tabs, a person's book list opened from
 * a row, and the person page opened from the book list's title. It also opens the page for an id
 * the catalogue does not hold. Lists are read through AppDriver.rowTexts. The brief is checked in
 * the HTML that the shadow WebView last received through loadDataWithBaseURL.
 */
package com.evvavik.alqalam.ui.modules.activities.authors;

import static com.evvavik.alqalam.AppDriver.rowTexts;
import static com.evvavik.alqalam.ui.modules.activities.bookSummary.BookSteps.shelf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvavik.alqalam.AppDriver;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.ui.modules.activities.booksList.BookListActivity_;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;
import com.newline.recycleview.ReadyListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** J7: a person's books, and the person's page with the server's brief. */
@RunWith(RobolectricTestRunner.class)
public class AuthorsTest {

    /**
     * Builds the page from the intent, then advances the main looper by one second of virtual
     * time, so that work posted within that second has run before the test reads the page.
     */
    private static AuthorsActivity_ openPage(Intent intent) {
        AuthorsActivity_ page = Robolectric.buildActivity(AuthorsActivity_.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return page;
    }

    @Test
    public void booksOfAnAuthorAndTheirPage() throws Exception {
        HomeActivity home = AppDriver.startToHome("en");
        // Home's authors tab lists the authors of the language's books; a row opens that person's books
        home.findViewById(R.id.authors).performClick();
        RecyclerView persons = ((ReadyListView) home.findViewById(R.id.person_list)).getmRecyclerView();
        // waitFor is needed because the person list fills asynchronously after the tab click.
        AppDriver.waitFor("the authors", () -> persons.getChildCount() > 0);
        // The authors tab lists two people, in this order.
        assertEquals(Arrays.asList("Nadia Al-Sarraf", "Omar Haddad"), rowTexts(persons));
        home.findViewById(R.id.translators).performClick();
        // The tab switch reuses the same RecyclerView; idling 100 ms of looper time lets it rebind
        // to the translators.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Collections.singletonList("Lina Karam"), rowTexts(persons));
        // The list is switched back to authors, so that row 0 is the first author and not the
        // translator.
        home.findViewById(R.id.authors).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        persons.getChildAt(0).performClick();
        // A person row starts the book list, which is built here from the intent that Home queued.
        BookListActivity_ books = Robolectric.buildActivity(BookListActivity_.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        TextView title = books.findViewById(R.id.title);
        assertEquals("Nadia Al-Sarraf", title.getText().toString());
        // The book list holds only that person's single book.
        assertEquals(Collections.singletonList("The Journey of the Letter"), rowTexts(shelf(books)));

        // the title's info icon opens the author's page with the server's brief
        title.performClick();
        Intent intent = shadowOf(books).getNextStartedActivity();
        // The person's id travels as the personId extra; the default of 0 would show that it was
        // missing.
        assertEquals(1, intent.getIntExtra("personId", 0));
        AuthorsActivity_ page = openPage(intent);
        assertEquals("Nadia Al-Sarraf", ((TextView) page.findViewById(R.id.title)).getText().toString());
        // data holds the HTML string passed to the last loadDataWithBaseURL call.
        String html = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        // The English brief is wrapped in a left-to-right body, with the server's text as its last
        // content.
        assertTrue(html, html.contains("<body dir=\"ltr\"") && html.contains(
                ">A writer interested in the history of writing and its tools, who writes for young and adult readers.</body>"));

        // a person the catalogue does not hold: an empty page
        AuthorsActivity_ unknown = openPage(AuthorsActivity_.intent(home).personId(99).get());
        // For unknown id 99 the title stays empty, and the HTML ends with an empty body.
        assertEquals("", ((TextView) unknown.findViewById(R.id.title)).getText().toString());
        assertTrue(shadowOf((WebView) unknown.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.endsWith("\"></body></html>"));
    }
}
