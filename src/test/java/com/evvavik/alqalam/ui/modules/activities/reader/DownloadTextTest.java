/*
 * Tests downloading a book's text from its details screen. With no network it expects a toast and
 * nothing downloaded. It stops one download midway from its shelf row, then runs a full download
 * and checks the stored sections, footnotes and voice passages. SlowNetwork is an EventBus
 * subscriber that holds the download's thread at each progress report until the test releases it,
 * so the row can be seen mid-progress. The stop is confirmed before SlowNetwork is unregistered,
 * and the last download then runs without being held.
 */
package com.evvavik.alqalam.ui.modules.activities.reader;

import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.row;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.settle;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.tapDownload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evvavik.alqalam.AppDriver;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.data.persistor.database.models.Reference;
import com.evvavik.alqalam.data.persistor.database.models.VoiceReference;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.data.persistor.database.models.chapter.ChaptersPersistor;
import com.evvavik.alqalam.data.persistor.database.models.h5package.H5Persistor;
import com.evvavik.alqalam.data.persistor.database.models.index.IndexPersistor;
import com.evvavik.alqalam.data.persistor.database.models.reference.ReferencesPersistor;
import com.evvavik.alqalam.data.persistor.database.models.voicereverence.VoiceReferencesPersister;
import com.evvavik.alqalam.ui.modules.activities.bookSummary.PagerBookDetailsActivity_;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/** J9: download a book's text from its details, with progress on its shelf row; stop a download. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTextTest {

    /** A slow network: the download's thread waits at each progress report for the test to let it on. */
    public static class SlowNetwork {
        /**
         * It starts with no permits, so each report that blocks waits until step releases one or
         * twenty seconds pass.
         */
        final Semaphore steps = new Semaphore(0);

        public void onEvent(Events.UpdateDownloadPercent event) { // runs on the posting thread
            // Only non-negative percents posted off the main looper wait; reports posted on the
            // main thread pass at once. The result of tryAcquire is ignored, so after twenty
            // seconds the report goes on anyway.
            if (event.percent >= 0 && Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    steps.tryAcquire(20, TimeUnit.SECONDS);
                } catch (InterruptedException stopped) {
                    // the download was cancelled
                }
            }
        }

        /** Lets one waiting report through. */
        boolean step() {
            // It releases only when a thread is waiting, so permits do not pile up and let later
            // reports through early. It always returns false, so it can be OR-ed into a settle
            // condition and run on every poll without ending the wait.
            if (steps.hasQueuedThreads()) {
                steps.release();
            }
            return false;
        }
    }

    private static View percent(HomeActivity home) {
        return row(home, "The Journey of the Letter").findViewById(R.id.download_percent);
    }

    @Test
    public void downloadsTheTextWithProgressAndStops() throws Exception {
        HomeActivity home = AppDriver.startToHome("en");
        String title = "The Journey of the Letter";

        // no network: a toast, nothing downloaded
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the real network info so it can be restored after the no-connection case.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        PagerBookDetailsActivity_ details = tapDownload(home, title);
        assertEquals(home.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast());
        // With no network, the details screen shows the check_connection toast and stays open.
        assertFalse(details.isFinishing());
        shadowOf(cm).setActiveNetworkInfo(network);

        // stopped while it runs: the row shows its progress, then the stop dialog's yes leaves it not downloaded
        SlowNetwork slow = new SlowNetwork();
        // In this EventBus, higher priorities are delivered first, so -1 puts SlowNetwork after
        // subscribers at the default of 0. The rows get each percent before the download's thread
        // is held.
        EventBus.getDefault().register(slow, -1); // after the rows
        tapDownload(home, title);
        // Each poll lets one held report through, until the percent label shows.
        settle("the row's progress", () -> slow.step() || percent(home).getVisibility() == View.VISIBLE);
        View row = row(home, title);
        String progress = ((TextView) percent(home)).getText().toString();
        // The label must be digits followed by a percent sign, such as "42%".
        assertTrue(progress, progress.matches("\\d+%"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.download_progress).getVisibility());
        // Tapping the row while its download runs opens the stop dialog, and its positive button
        // cancels the download.
        row.performClick();
        AlertDialog stop = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.stop_download_msg), shadowOf(stop).getMessage().toString());
        stop.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Unregistering lets any later report pass without waiting.
        EventBus.getDefault().unregister(slow);
        settle("the stopped row", () -> percent(home).getVisibility() == View.GONE);
        // A stopped download must leave the book not marked as downloaded and no sections stored.
        assertFalse(BooksPersistor.isDownloaded(1501));
        assertTrue(IndexPersistor.getIndexesOfBook(1501).isEmpty());

        // downloaded: the sections, the footnotes and the voice passages are stored, the row is lit
        tapDownload(home, title);
        // There are two waits: first for the stored flag, then for the row's label to hide, since
        // the two can change at different times.
        settle("the download", () -> BooksPersistor.isDownloaded(1501));
        settle("the finished row", () -> percent(home).getVisibility() == View.GONE);
        row = row(home, title);
        // Full alpha on the cover shows the book as downloaded on the shelf.
        assertEquals(1f, row.findViewById(R.id.book_img).getAlpha(), 0f);
        assertEquals("The Journey of the Letter", IndexPersistor.getIndexesOfBook(1501).get(0).getTitle());
        assertEquals(2, ChaptersPersistor.getChaptersOfBook(1501).size());
        assertEquals("Tally Marks", H5Persistor.getH5sOfBook(1501).get(0).getTitle());
        Map<Integer, String> notes = new TreeMap<>();
        for (Reference note : ReferencesPersistor.getReferencesOfBook(1501)) {
            notes.put(note.getReferenceId(), note.getContent());
        }
        // The TreeMap sorts the footnote ids, so the check does not depend on the order in which
        // storage returns them.
        assertEquals(Arrays.asList(150161, 150162), new ArrayList<>(notes.keySet()));
        assertEquals("Some tablets were fired on purpose to make them harder, and many of them have survived to our day.", notes.get(150161));
        // The TreeSet sorts the voice ids and drops repeats, so the check expects six distinct ids
        // in order.
        Set<Integer> voices = new TreeSet<>();
        for (VoiceReference voice : VoiceReferencesPersister.getVoiceReferencesOfBook(1501, false)) {
            voices.add(voice.getReferenceId());
        }
        assertEquals(Arrays.asList(150171, 150172, 150173, 150174, 150175, 150176), new ArrayList<>(voices));
        String chapter = ChaptersPersistor.getChaptersOfBook(1501).get(0).getDataSourceContent();
        // The stored chapter text must no longer contain "noteBody", while the voice markers stay
        // inline as tags like the one checked.
        assertFalse(chapter, chapter.contains("noteBody"));
        assertTrue(chapter, chapter.contains("<v150171c150111>"));
    }
}
