/*
 * Drives the category screen opened from Home's drawer, read through screen(), which idles the
 * main looper and joins the title with the row texts. The first test walks the English categories:
 * filtering with the SearchView, the placeholder for no match, drilling into Nature, clearing the
 * search back to that level, and tapping the leaf Water, which finishes the screen and sends
 * SHOW_CATEGORY_LIST to the Home already running. The second runs in Arabic, where a child with no
 * book in that language is left out, and the back button goes up one level before it finishes the
 * screen.
 */
package com.evvavik.alqalam.ui.modules.activities.categories;

import static com.evvavik.alqalam.AppDriver.rowTexts;
import static com.evvavik.alqalam.AppDriver.startToHome;
import static com.evvavik.alqalam.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.data.persistor.database.models.category.CategoriesLanguagePersistor;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;
import com.evvavik.alqalam.ui.widgets.RowCategory;
import com.newline.recycleview.ReadyListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J5: categories from the drawer: drill down, search, a leaf's books on Home. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    @Test
    public void drillDownSearchAndOpenALeafOnHome() throws Exception {
        HomeActivity home = startToHome("en");
        CategoryActivity categories = openCategories(home);
        // Each row's text is the category name followed by its book count, for example Nature 2
        // books.
        assertEquals("Categories [Language and Writing 1 books, Nature 2 books]", screen(categories));
        search(categories, "Nat");
        assertEquals("Categories [Nature 2 books]", screen(categories));
        search(categories, "xyz");
        assertEquals("Categories [No categories]", screen(categories));
        // A query with no match shows a single placeholder row and a toast.
        assertEquals("Nothing to show", ShadowToast.getTextOfLatestToast());
        // the placeholder's row, bound again to a category, is a tappable category row
        RowCategory row = (RowCategory) list(categories).getChildAt(0);
        // The placeholder row is bound to the first child of category 0 in English. It must become
        // enabled and show its count. The empty query after it brings the full top level back.
        row.bindViews(CategoriesLanguagePersistor.getChildrenOfCategory(0, "en").get(0), 0);
        assertTrue(row.isEnabled());
        assertEquals(View.VISIBLE, row.findViewById(R.id.book_num).getVisibility());
        search(categories, "");

        tap(categories, "Nature");
        assertEquals("Nature [Water 2 books]", screen(categories));
        // Lang matches a top-level category, yet nothing shows inside Nature, so the search
        // filters only the current level.
        search(categories, "Lang");
        assertEquals("Nature [No categories]", screen(categories));
        search(categories, ""); // back to the level the search started from
        assertEquals("Nature [Water 2 books]", screen(categories));

        tap(categories, "Water");
        // Tapping the leaf finishes the category screen and starts Home with the
        // SHOW_CATEGORY_LIST action.
        assertTrue(categories.isFinishing());
        Intent leaf = shadowOf(categories).getNextStartedActivity();
        assertEquals(HomeActivity.SHOW_CATEGORY_LIST, leaf.getAction());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, leaf); // Home is brought to the front
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Water", ((TextView) home.findViewById(R.id.title)).getText().toString());
        RecyclerView shelf = ((ReadyListView) home.findViewById(R.id.bookList)).getmRecyclerView();
        waitFor("the category's books", () -> shelf.getChildCount() == 3);
        // the collection is filed under its books' category too
        assertEquals("[Notes on the Quiet Sea, Rivers at Dawn, Water Notebooks]", rowTexts(shelf).toString());
    }

    @Test
    public void categoriesWithoutBooksInTheLanguageHideAndBackGoesUp() throws Exception {
        CategoryActivity categories = openCategories(startToHome("ar"));
        assertEquals("التصنيفات [اللغة والكتابة 1 كتب, الطبيعة 1 كتب]", screen(categories));
        tap(categories, "الطبيعة");
        assertEquals("الطبيعة [الصحراء 1 كتب]", screen(categories)); // Water has no Arabic book
        // The first back goes up to the top level and keeps the screen open. The second back,
        // pressed at the top level, finishes the screen.
        categories.findViewById(R.id.back).performClick();
        assertEquals("التصنيفات [اللغة والكتابة 1 كتب, الطبيعة 1 كتب]", screen(categories));
        assertFalse(categories.isFinishing());
        categories.findViewById(R.id.back).performClick();
        assertTrue(categories.isFinishing());
    }

    /**
     * Opens the drawer and taps its categories entry. The intent that Robolectric records is then
     * built into CategoryActivity_.
     */
    private static CategoryActivity openCategories(HomeActivity home) {
        home.findViewById(R.id.home_menu).performClick();
        home.findViewById(R.id.categories).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(CategoryActivity_.class, intent).setup().get();
    }

    /**
     * Idles the main looper first so that filtering and drill-down posted to it have been applied.
     * The list is the one inside R.id.frame.
     */
    private static RecyclerView list(CategoryActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((ReadyListView) activity.findViewById(R.id.frame).findViewById(R.id.list)).getmRecyclerView();
    }

    /** The title and the rows. */
    private static String screen(CategoryActivity activity) {
        RecyclerView list = list(activity);
        return ((TextView) activity.findViewById(R.id.title)).getText() + " " + rowTexts(list);
    }

    private static void search(CategoryActivity activity, String text) {
        ((SearchView) activity.findViewById(R.id.search)).setQuery(text, false);
    }

    /**
     * Clicks every row whose text starts with the name, not just the first. rowTexts is read again
     * on each pass. Afterwards the looper is idled so the new level or the finish takes effect.
     */
    private static void tap(CategoryActivity activity, String name) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (rowTexts(list).get(i).startsWith(name)) {
                list.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
