/*
 * Checks that tapping the collection row on English Home starts another HomeActivity with
 * collectionId 1, and that this new Home is titled with the collection and lists its two books.
 * Robolectric only records the started intent, so the test builds it into a real activity.
 */
package com.evvavik.alqalam.ui.modules.activities.home;

import static com.evvavik.alqalam.AppDriver.rowTexts;
import static com.evvavik.alqalam.AppDriver.startToHome;
import static com.evvavik.alqalam.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvavik.alqalam.R;
import com.newline.recycleview.ReadyListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J4: a collection's row opens Home on the collection's books. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

    @Test
    public void collectionRowOpensHomeOnItsTwoBooks() throws Exception {
        HomeActivity home = startToHome("en");
        RecyclerView shelf = ((ReadyListView) home.findViewById(R.id.bookList)).getmRecyclerView();
        // The English shelf has two rows, and the second is the collection Water Notebooks.
        waitFor("the shelf", () -> shelf.getChildCount() == 2);
        assertEquals("Water Notebooks", rowTexts(shelf).get(1));
        shelf.getChildAt(1).performClick();

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        // getIntExtra defaults to 0, so a missing extra fails against the expected id 1.
        assertEquals(1, intent.getIntExtra("collectionId", 0));
        HomeActivity collection = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        assertEquals("Water Notebooks", ((TextView) collection.findViewById(R.id.title)).getText().toString());
        RecyclerView books = ((ReadyListView) collection.findViewById(R.id.bookList)).getmRecyclerView();
        waitFor("the collection's books", () -> books.getChildCount() == 2);
        assertEquals("[Notes on the Quiet Sea, Rivers at Dawn]", rowTexts(books).toString());
    }
}
