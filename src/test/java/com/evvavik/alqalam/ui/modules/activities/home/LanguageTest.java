/*
 * Covers the app's language. The first test opens the language dialog from Home's drawer and
 * checks that the spinner marks the current language and that Cancel closes the dialog without a
 * restart. It then picks Arabic through AppDriver.chooseLanguage and builds the returned intent
 * into a new Home whose labels and shelf are in Arabic. The second test stores the Russian choice
 * through Locale, hands the application its configuration, and checks that the resources switch to
 * ru.
 */
package com.evvavik.alqalam.ui.modules.activities.home;

import static com.evvavik.alqalam.AppDriver.chooseLanguage;
import static com.evvavik.alqalam.AppDriver.rowTexts;
import static com.evvavik.alqalam.AppDriver.startToHome;
import static com.evvavik.alqalam.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.newline.recycleview.ReadyListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J2: the app's language from the settings drawer; Home restarts in it. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @Test
    public void languageFromTheDrawerRestartsHomeInIt() throws Exception {
        HomeActivity home = startToHome("en");
        home.findViewById(R.id.home_menu).performClick();

        // the choice shows the current language; Cancel keeps it
        Dialog dialog = openLanguageChoice(home);
        Spinner spinner = dialog.findViewById(R.id.settingsLanguagesSpinner);
        // English sits at spinner position 1, and the dropdown view at that position must also be
        // shown as checked.
        assertEquals(1, spinner.getSelectedItemPosition());
        assertTrue(((CheckedTextView) spinner.getAdapter().getDropDownView(1, null, spinner)).isChecked());
        dialog.findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
        // After Cancel, nothing may start, so the next started activity must be null.
        assertNull(shadowOf(home).getNextStartedActivity());

        openLanguageChoice(home);
        Intent restart = chooseLanguage(home, "ar");
        // Choosing a language finishes the current Home. The restart intent is built into a fresh
        // activity so the new language can be seen taking effect.
        assertTrue(home.isFinishing());
        HomeActivity arabic = Robolectric.buildActivity(HomeActivity.class, restart).setup().get();
        assertEquals("الكل", ((TextView) arabic.findViewById(R.id.all_books)).getText().toString());
        assertEquals("اللغة", ((TextView) arabic.findViewById(R.id.TV_Langauge)).getText().toString());
        RecyclerView shelf = ((ReadyListView) arabic.findViewById(R.id.bookList)).getmRecyclerView();
        waitFor("the shelf", () -> shelf.getChildCount() > 0);
        assertEquals("[رحلة الحرف, دفتر الصحراء]", rowTexts(shelf).toString());
    }

    @Test
    public void aStoredRussianChoiceIsAppliedAsRussian() {
        Application app = RuntimeEnvironment.getApplication();
        Locale.setCurrentSelectedLanguage(Locale.russiLocale);
        // Passing the current configuration back through onConfigurationChanged is what applies
        // the stored choice; the locale is then read from the resources.
        app.onConfigurationChanged(app.getResources().getConfiguration());
        assertEquals("ru", app.getResources().getConfiguration().locale.getLanguage());
    }

    /**
     * Taps the language entry and idles the looper so the dialog is showing before it is fetched
     * as the latest one.
     */
    private static Dialog openLanguageChoice(HomeActivity home) {
        home.findViewById(R.id.TV_Langauge).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }
}
