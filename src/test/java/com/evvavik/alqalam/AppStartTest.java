package com.evvavik.alqalam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvavik.alqalam.business.app.AppSpiceService;
import com.evvavik.alqalam.data.persistor.database.models.Language.language;
import com.evvavik.alqalam.data.persistor.preference.ApiPreferences;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;
import com.evvavik.alqalam.ui.modules.activities.splash.SplashActivity;
import com.newline.recycleview.ReadyListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The app's start, as a new user meets it: the sync from stubs/server, the language choice on the splash
 * screen, then Home with the synced books on its shelf. Prints what Home shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.ensureRunning();
    }

    /** Lets a SpiceManager connect to AppSpiceService, as the system binds a started app's service. */
    public static void bindSpiceService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppSpiceService.class),
                Robolectric.setupService(AppSpiceService.class).onBind(null));
    }

    /** Runs the main looper until the condition holds (background threads post to it), or fails after 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Waits until each of the five catalogue syncs that the app's start runs has stored its date. */
    public static void waitForSync() throws InterruptedException {
        ApiPreferences prefs = ApiPreferences.getInstance(RuntimeEnvironment.getApplication());
        waitFor("the catalogue sync", () -> prefs.get(ApiPreferences.LANGUAGE_LAST_UPDATED_DATE) > 0
                && prefs.get(ApiPreferences.PERSON_LAST_UPDATED_DATE) > 0
                && prefs.get(ApiPreferences.CATEGORIES_LAST_UPDATED_DATE) > 0
                && prefs.get(ApiPreferences.Collection_LAST_UPDATED_DATE) > 0);
    }

    /** The texts of the rows that a list shows. */
    public static List<String> rowTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            collectTexts(list.getChildAt(i), row);
            texts.add(row.toString().trim());
        }
        return texts;
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void firstStartSyncsChoosesLanguageAndShowsTheShelf() throws Exception {
        bindSpiceService();
        waitForSync();

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("the language choice", dialog);
        Spinner spinner = dialog.findViewById(R.id.settingsLanguagesSpinner);
        int english = -1;
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if ("en".equals(language.getLanguages(splash).get(i).getLanguageKey())) {
                english = i;
            }
        }
        spinner.getAdapter().getDropDownView(english, null, spinner).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        RecyclerView shelf = ((ReadyListView) activity.findViewById(R.id.bookList)).getmRecyclerView();
        waitFor("the shelf", () -> shelf.getChildCount() > 0);
        List<String> rows = rowTexts(shelf);
        System.out.println("Home shows: " + rows);
        assertTrue(rows.toString(), rows.toString().contains("Water Notebooks"));
    }
}
