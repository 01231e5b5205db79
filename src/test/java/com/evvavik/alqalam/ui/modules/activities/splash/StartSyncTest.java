/*
 * Tests the first start. After the spice service is bound and the sync has finished, the database
 * holds books, a collection, categories and person names in English and Arabic. The splash then
 * shows a language dialog whose spinner lists the server's languages, with the current one
 * checked. Choosing English must start Home exactly once and finish the splash. The Home built
 * from that intent shows the "All" label and the two shelf rows. The steps depend on order: the
 * database checks need the finished sync, and the dialog needs `openSplash`.
 */
package com.evvavik.alqalam.ui.modules.activities.splash;

import static com.evvavik.alqalam.AppDriver.bindSpiceService;
import static com.evvavik.alqalam.AppDriver.chooseLanguage;
import static com.evvavik.alqalam.AppDriver.openSplash;
import static com.evvavik.alqalam.AppDriver.rowTexts;
import static com.evvavik.alqalam.AppDriver.waitFor;
import static com.evvavik.alqalam.AppDriver.waitForSync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.data.persistor.database.models.category.CategoriesLanguagePersistor;
import com.evvavik.alqalam.data.persistor.database.models.persons.PersonLanguagePersistor;
import com.evvavik.alqalam.data.persistor.preference.ApiPreferences;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;
import com.newline.recycleview.ReadyListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** J1: the first start syncs the catalogue, offers the server's languages, then opens Home once. */
@RunWith(RobolectricTestRunner.class)
public class StartSyncTest {

    @Test
    public void firstStartFillsTheDatabaseAndOpensHomeOnceInTheChosenLanguage() throws Exception {
        // The service is bound before `waitForSync`, so there is a sync for it to wait on.
        bindSpiceService();
        waitForSync();
        // A stored book date above zero shows that the book sync completed and recorded when it
        // ran.
        assertTrue(ApiPreferences.getInstance(RuntimeEnvironment.getApplication()).get(ApiPreferences.BOOK_LAST_UPDATED_DATE) > 0);

        Book book = BooksPersistor.getBook(1501);
        assertEquals("The Journey of the Letter", book.getName());
        assertTrue(CategoriesLanguagePersistor.getCategoriesAsString(book, "en").contains("Letters and Scripts"));
        assertEquals("Nadia Al-Sarraf", PersonLanguagePersistor.getPersonLanguageName(1501, 1, "en"));
        assertEquals("لينا كرم", PersonLanguagePersistor.getPersonLanguageName(1501, 2, "ar"));
        assertEquals("اللغة والكتابة", CategoriesLanguagePersistor.getCategory(10, "ar").getName());
        // Book 100001 is flagged as a collection, which sets it apart from the plain book 1501.
        Book collection = BooksPersistor.getBook(100001);
        assertTrue(collection.isCollection());
        assertEquals("Water Notebooks", collection.getName());
        assertEquals(Integer.valueOf(1), BooksPersistor.getBook(1503).getParentCollectionBookId());

        // the language choice: the server's languages, the current one (the app starts in Arabic) checked
        Activity splash = openSplash();
        // The spinner is found in the latest dialog, the language choice that `openSplash` left
        // showing.
        Spinner spinner = ShadowDialog.getLatestDialog().findViewById(R.id.settingsLanguagesSpinner);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Passing a null convert view makes the adapter build a fresh row for each position,
            // so its checked state reflects the current language.
            CheckedTextView row = (CheckedTextView) spinner.getAdapter().getDropDownView(i, null, spinner);
            // A checked row gains " ✓", which gives the expected string "[العربية ✓, English]".
            rows.add(row.getText() + (row.isChecked() ? " ✓" : ""));
        }
        assertEquals("[العربية ✓, English]", rows.toString());

        Intent home = chooseLanguage(splash, "en");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // `chooseLanguage` already returned the first started intent, so a second read of the
        // queue being null proves Home was started only once.
        assertNull("Home opens once", shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        assertEquals("All", ((TextView) activity.findViewById(R.id.all_books)).getText().toString());
        RecyclerView shelf = ((ReadyListView) activity.findViewById(R.id.bookList)).getmRecyclerView();
        // Shelf rows fill in asynchronously, so the test waits for children before reading the row
        // texts.
        waitFor("the shelf", () -> shelf.getChildCount() > 0);
        assertEquals("[The Journey of the Letter, Water Notebooks]", rowTexts(shelf).toString());
    }
}
