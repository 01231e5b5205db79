/*
 * Checks the drawer's two about entries in English. The first is the about screen, with its book
 * count, version, social buttons and a mailing-list button that refuses an empty address and
 * otherwise starts a send intent. The second is the organisation page, which loads its HTML asset.
 * The alternative about screen is also built directly. Each screen is built with Robolectric from
 * the next intent that the shadow recorded.
 */
package com.evvavik.alqalam.ui.modules.activities.about;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.evvavik.alqalam.AppDriver;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** J12: the about screen that the flags select, and the organisation page, from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Reads a TextView's text by id; the cast throws ClassCastException if the id belongs to
     * another kind of view.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutScreensFromTheDrawer() throws Exception {
        HomeActivity home = AppDriver.startToHome("en");

        // HAS_ALTERNATIVE_ABOUT_ACTIVITY is false: the drawer opens AboutActivity_
        home.findViewById(R.id.TV_About).performClick();
        // Takes the intent that the drawer click queued; its class name shows which about screen
        // the flag selected.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AboutActivity_.class.getName(), intent.getComponent().getClassName());
        AboutActivity_ about = Robolectric.buildActivity(AboutActivity_.class, intent).setup().get();
        // The book count comes from the catalogue, which holds five books in this test app.
        assertEquals("Books:5", text(about, R.id.book_num));
        assertEquals("Version 2.0.3", text(about, R.id.tvVersionNum));
        assertEquals(View.VISIBLE, about.findViewById(R.id.btnAboutSocialFacebook).getVisibility());
        // Only some social buttons are shown: one is visible, another is gone.
        assertEquals(View.GONE, about.findViewById(R.id.btnAboutSocialSoundCloud).getVisibility());

        // the mailing list refuses an empty address, then mails the English contact address
        EditText box = about.findViewById(R.id.email_box);
        // Clearing the queued intents makes sure the null check below sees only what the
        // empty-address click starts.
        shadowOf(about).clearNextStartedActivities();
        about.findViewById(R.id.en_list).performClick();
        // An empty address gets an error set to the empty string, and no intent is started.
        assertEquals("", box.getError().toString());
        assertNull(shadowOf(about).getNextStartedActivity());
        box.setText("reader@example.org");
        about.findViewById(R.id.en_list).performClick();
        // With an address filled in, the click starts ACTION_SEND to the English contact address,
        // with the address put into the message text.
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"en@alqalam.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Please add reader@example.org to the mailing list", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

        // the organisation page shows its HTML asset
        home.findViewById(R.id.TV_About_orgainzation).performClick();
        AboutOrganizationActivity organisation = Robolectric.buildActivity(AboutOrganizationActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The WebView is expected to load the asset's URL itself, not HTML data passed in.
        assertEquals("file:///android_asset/aboutElmabarrah.html",
                shadowOf((WebView) organisation.findViewById(R.id.web_content)).getLastLoadedUrl());
        try (InputStream page = organisation.getAssets().open("aboutElmabarrah.html")) {
            // Scanner with the \A delimiter reads the whole stream as one token, so the check
            // covers the entire asset.
            assertTrue(new Scanner(page, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("<h2>About the organisation</h2>"));
        }

        // the flag's other screen stays joined
        AlternativeAboutActivity alternative = Robolectric.buildActivity(AlternativeAboutActivity.class).setup().get();
        // Built without an intent, the alternative screen shows the same count of five as a bare
        // number, and its call button mails the same English address.
        assertEquals("5", text(alternative, R.id.tvBookCountValue));
        alternative.findViewById(R.id.btnCallUs).performClick();
        assertArrayEquals(new String[]{"en@alqalam.example"},
                shadowOf(alternative).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
