/*
 * Runs a first start end to end: the sync finishes before the splash opens, the splash's language
 * dialog gives the Home intent, and Home built from that intent must list two synced titles on its
 * shelf.
 */
package com.evvavik.alqalam;

import static com.evvavik.alqalam.AppDriver.bindSpiceService;
import static com.evvavik.alqalam.AppDriver.chooseLanguage;
import static com.evvavik.alqalam.AppDriver.openSplash;
import static com.evvavik.alqalam.AppDriver.rowTexts;
import static com.evvavik.alqalam.AppDriver.waitFor;
import static com.evvavik.alqalam.AppDriver.waitForSync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;
import com.newline.recycleview.ReadyListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The app's start, as a new user meets it: the sync from stubs/server, the language choice on the splash
 * screen, then Home with the synced books on its shelf. Prints what Home shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstStartSyncsChoosesLanguageAndShowsTheShelf() throws Exception {
        bindSpiceService();
        waitForSync();

        Activity splash = openSplash();
        assertNotNull("the language choice", ShadowDialog.getLatestDialog());
        // Only a language whose key matches an entry of language.getLanguages gets clicked; with
        // no match nothing is clicked, and the returned intent is null.
        Intent home = chooseLanguage(splash, "en");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // The shelf's rows live in the RecyclerView inside ReadyListView.
        RecyclerView shelf = ((ReadyListView) activity.findViewById(R.id.bookList)).getmRecyclerView();
        // Rows appear only after data reaches the main looper, which waitFor idles until the list
        // has a child.
        waitFor("the shelf", () -> shelf.getChildCount() > 0);
        List<String> rows = rowTexts(shelf);
        System.out.println("Home shows: " + rows);
        // The whole row list is the failure message, so a missing title shows what Home did show.
        assertTrue(rows.toString(), rows.toString().contains("The Journey of the Letter"));
        assertTrue(rows.toString(), rows.toString().contains("Water Notebooks"));
    }
}
