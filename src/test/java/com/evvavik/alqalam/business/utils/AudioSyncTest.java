package com.evvavik.alqalam.business.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvavik.alqalam.AppDriver;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.ui.modules.activities.bookSummary.PagerBookDetailsActivity_;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;
import com.evvavik.alqalam.ui.modules.activities.reader.ReaderOnePageActivity_;
import com.newline.recycleview.ReadyListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J21: the reader plays book 1500's chapter sounds and marks the spoken range (SoundService, VoiceTimingTool). */
@RunWith(RobolectricTestRunner.class)
public class AudioSyncTest {

    /** The placeholder tones in src/main/assets (book-1500_chapter-*.mp3) last 6 s. */
    private static final int TONE_MS = 6000;
    private final List<MediaPlayer> players = new ArrayList<>();


    /** The host's media player reads each sound's length from its file: the shadow is told it per asset. */
    @Before
    public void hostMediaPlayer() throws IOException {
        // SoundService opens an asset with openFd: the asset's place in the package tells which one it is
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        ShadowMediaPlayer.addMediaInfo(sound(150011), new ShadowMediaPlayer.MediaInfo(TONE_MS, 0));
        ShadowMediaPlayer.addMediaInfo(sound(150012), new ShadowMediaPlayer.MediaInfo(TONE_MS, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @Test
    public void readerPlaysTheChapterAndMarksEachSpokenRange() throws Exception {
        HomeActivity home = AppDriver.startToHome("ar");
        // the host binds the reader to the service it starts
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, SoundService.class),
                new ComponentName(app, SoundService.class), Robolectric.setupService(SoundService.class).onBind(null));
        RecyclerView shelf = ((ReadyListView) home.findViewById(R.id.bookList)).getmRecyclerView();
        AppDriver.waitFor("the shelf", () -> AppDriver.rowTexts(shelf).contains("رحلة الحرف"));
        View row = shelf.getChildAt(AppDriver.rowTexts(shelf).indexOf("رحلة الحرف"));
        row.performClick();
        PagerBookDetailsActivity_ details = Robolectric.buildActivity(PagerBookDetailsActivity_.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        details.findViewById(R.id.start_download).performClick();
        AppDriver.waitFor("the download", () -> BooksPersistor.isDownloaded(1500));
        row.performClick();
        ReaderOnePageActivity_ reader = Robolectric.buildActivity(ReaderOnePageActivity_.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        AppDriver.waitFor("the voice ranges", () -> BaseApplication.sMyPrefs.getSharedPreferences()
                .getBoolean("isBookLoaded_1500", false));
        TextView text = reader.findViewById(R.id.book_content);
        View controls = reader.findViewById(R.id.layout_playerControls);

        // the book's opening page has no voice: play finds nothing to play
        AppDriver.waitFor("the opening page", () -> text.getText().toString().startsWith("هذا كتاب صغير"));
        reader.findViewById(R.id.toolbar_player).performClick();
        assertEquals(View.GONE, controls.getVisibility());
        assertTrue(players.isEmpty());

        reader.findViewById(R.id.leftShadow).performClick();
        AppDriver.waitFor("the first chapter", () -> text.getText().toString().startsWith("قبل أن يعرف"));
        reader.findViewById(R.id.toolbar_player).performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());
        MediaPlayer player = players.get(0);
        assertEquals(sound(150011), shadowOf(player).getDataSource());
        waitForSpoken(text, "قبل أن يعرف الناس الحبر");

        // the mark moves on as the player passes the range's end (2 s)
        advance(1000);
        letTicksRun();
        assertTrue(spoken(text).startsWith("قبل أن يعرف"));
        advance(600);
        waitForSpoken(text, "ثم اكتشف الإنسان");

        reader.findViewById(R.id.btn_next).performClick();
        waitForSpoken(text, "ومع القصب والحبر");
        assertAt(3500, player);
        reader.findViewById(R.id.btn_previous).performClick();
        waitForSpoken(text, "ثم اكتشف الإنسان");
        assertAt(2000, player);

        // play from a selection in the third range (the host starts the selection's action mode on a long press)
        int third = text.getText().toString().indexOf("ومع القصب");
        Selection.setSelection((Spannable) text.getText(), third + 4, third + 12);
        text.performLongClick();
        text.startActionMode(text.getCustomSelectionActionModeCallback());
        reader.findViewById(R.id.btn_play).performClick();
        waitForSpoken(text, "ومع القصب والحبر");
        assertAt(3500, player);

        reader.findViewById(R.id.btn_play_pause).performClick();
        assertFalse(player.isPlaying());
        advance(3000);
        letTicksRun();
        assertTrue(spoken(text).startsWith("ومع القصب والحبر"));
        reader.findViewById(R.id.btn_play_pause).performClick();
        assertTrue(player.isPlaying());

        LocalBroadcastManager.getInstance(reader).sendBroadcast(new Intent(SoundService.ACTION_PLAYER_STOP));
        AppDriver.waitFor("the stop", () -> controls.getVisibility() == View.GONE && spoken(text).isEmpty());
        assertFalse(player.isPlaying());
    }

    @Test
    public void eachRangeEndsAtItsEndTimeWithOnePlayerPerChapter() throws Exception {
        SoundService service = Robolectric.setupService(SoundService.class);
        List<Integer> next = receive(SoundService.ACTION_GET_NEXT_VOICE);
        service.playVoice(true, 150011, 7, 500, 2000);
        idle();
        MediaPlayer first = players.get(0);
        assertEquals(sound(150011), shadowOf(first).getDataSource());
        assertEquals(500, first.getCurrentPosition());
        advance(1400);
        letTicksRun();
        assertTrue(next.isEmpty());
        advance(200);
        AppDriver.waitFor("the next voice", () -> !next.isEmpty());
        assertEquals(Integer.valueOf(7), next.get(0));

        // the same chapter goes on in the same player: the end moves, a seek only when asked from the player
        service.playVoice(false, 150011, 8, 2000, 3500);
        next.clear();
        letTicksRun();
        assertTrue(next.isEmpty());
        assertEquals(2100, first.getCurrentPosition());
        service.playVoice(true, 150011, 9, 3500, 5000);
        idle();
        assertAt(3500, first);
        // no times: nothing plays, but the voice becomes the current one
        service.playVoice(true, 150012, 10, -1, -1);
        assertEquals(10, service.getCurrentVoiceId());
        assertEquals(1, players.size());

        // another chapter: a new player on that chapter's sound, from the range's start
        service.playVoice(true, 150012, 11, 500, 2000);
        idle();
        MediaPlayer second = players.get(1);
        assertNotSame(first, second);
        assertEquals(sound(150012), shadowOf(second).getDataSource());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(500, second.getCurrentPosition());

        // the sound's end before the range's end asks for the next voice too
        service.playVoice(true, 150012, 12, 5000, 7000);
        next.clear();
        advance(1100);
        AppDriver.waitFor("the next voice at the sound's end", () -> next.contains(12));
    }

    @Test
    public void pauseHoldsTheRangeAndStopEndsTheTimerOnce() throws Exception {
        SoundService service = Robolectric.setupService(SoundService.class);
        service.resumePlayer();
        assertFalse(service.isPlaying());
        List<Integer> next = receive(SoundService.ACTION_GET_NEXT_VOICE);
        List<Integer> stops = receive(SoundService.ACTION_PLAYER_STOP);
        service.playVoice(true, 150011, 7, 500, 2000);
        idle();

        service.pausePlayer();
        advance(3000);
        letTicksRun();
        assertTrue(next.isEmpty());
        assertEquals(500, service.getCurrentPosition());
        service.resumePlayer();
        assertTrue(service.isPlaying());

        service.stopPlayer();
        AppDriver.waitFor("the stop", () -> stops.size() == 1);
        assertFalse(service.isPlayerActive());
        assertEquals(-1, service.getCurrentPosition());
        service.stopPlayer();
        letTicksRun();
        assertEquals(1, stops.size());
    }

    private static DataSource sound(int chapter) throws IOException {
        AssetFileDescriptor fd = RuntimeEnvironment.getApplication().getAssets()
                .openFd("book-1500_chapter-" + chapter + ".mp3");
        return DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
    }

    /** The player was sent to this position, and the clock has moved on a little since (the host's animations). */
    private static void assertAt(int millis, MediaPlayer player) {
        int position = player.getCurrentPosition();
        assertTrue("position " + position, position >= millis && position < millis + 500);
    }

    /** The voice ids of the local broadcasts with this action. */
    private static List<Integer> receive(String action) {
        List<Integer> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getIntExtra(SoundService.KEY_VOICE_ID, -1));
            }
        }, new IntentFilter(action));
        return got;
    }

    /** The text the reader marks as spoken, "" when none. */
    private static String spoken(TextView text) {
        CharSequence content = text.getText();
        if (!(content instanceof Spanned)) {
            return "";
        }
        Spanned spanned = (Spanned) content;
        BackgroundColorSpan[] marks = spanned.getSpans(0, spanned.length(), BackgroundColorSpan.class);
        return marks.length == 0 ? "" : spanned.subSequence(spanned.getSpanStart(marks[0]), spanned.getSpanEnd(marks[0])).toString();
    }

    private static void waitForSpoken(TextView text, String words) throws InterruptedException {
        AppDriver.waitFor("the spoken range \"" + words + "\"", () -> spoken(text).startsWith(words));
    }

    /** Moves the clock on: the player's position with it. */
    private static void advance(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the timing tool's checks (every 200 ms of real time) run a few times without moving the clock. */
    private static void letTicksRun() throws InterruptedException {
        for (int i = 0; i < 6; i++) {
            idle();
            Thread.sleep(100);
        }
    }
}
