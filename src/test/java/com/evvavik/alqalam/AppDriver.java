package com.evvavik.alqalam;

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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app as a user does, from its start, for the job tests. */
public final class AppDriver {

    private AppDriver() {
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
                && prefs.get(ApiPreferences.COLLECTION_LAST_UPDATED_DATE) > 0);
    }

    /** Opens the splash screen and lets its delay pass: on a first start the language choice shows. */
    public static Activity openSplash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return splash;
    }

    /** Taps the language with this key in the language choice that shows; gives the activity it starts. */
    public static Intent chooseLanguage(Activity activity, String languageKey) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner spinner = dialog.findViewById(R.id.settingsLanguagesSpinner);
        List<language> languages = language.getLanguages(activity);
        for (int i = 0; i < languages.size(); i++) {
            if (languageKey.equals(languages.get(i).getLanguageKey())) {
                spinner.getAdapter().getDropDownView(i, null, spinner).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The first start up to Home, in the given language, with the catalogue synced from stubs/server. */
    public static HomeActivity startToHome(String languageKey) throws Exception {
        bindSpiceService();
        waitForSync();
        Intent home = chooseLanguage(openSplash(), languageKey);
        return Robolectric.buildActivity(HomeActivity.class, home).setup().get();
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
}
