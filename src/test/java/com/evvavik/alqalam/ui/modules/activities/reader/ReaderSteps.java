package com.evvavik.alqalam.ui.modules.activities.reader;

import static com.evvavik.alqalam.AppDriver.rowTexts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvavik.alqalam.AppDriver;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.utils.SoundService;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.ui.modules.activities.bookSummary.PagerBookDetailsActivity_;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;
import com.newline.recycleview.ReadyListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Steps a reader takes, from Home's shelf to the book's pages, shared by the reader job tests. */
public final class ReaderSteps {

    private ReaderSteps() {
    }

    /** Runs the main looper with its clock moving (page loads wait for a frame) until the condition holds. */
    public static void settle(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * Waits while the reader's window lays out and draws frames, as a device's does (Robolectric draws none):
     * the pages are measured on a frame, the side menu slides open frame by frame.
     */
    public static void load(Activity reader, String what, BooleanSupplier condition) throws InterruptedException {
        View window = reader.getWindow().getDecorView();
        settle(what, () -> {
            window.requestLayout();
            if (window.getWidth() > 0) {
                window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
            }
            return condition.getAsBoolean();
        });
    }

    /** Home in this language; the reader's sound service is bound as the system binds it. */
    public static HomeActivity home(String languageKey) throws Exception {
        HomeActivity home = AppDriver.startToHome(languageKey);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, SoundService.class),
                new ComponentName(app, SoundService.class), Robolectric.setupService(SoundService.class).onBind(null));
        return home;
    }

    /** The shelf row that shows this title. */
    public static View row(Activity home, String title) {
        RecyclerView shelf = ((ReadyListView) home.findViewById(R.id.bookList)).getmRecyclerView();
        try {
            AppDriver.waitFor("the shelf", () -> shelf.getChildCount() > 0);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        List<String> texts = rowTexts(shelf);
        for (int i = 0; i < texts.size(); i++) {
            if (texts.get(i).contains(title)) {
                return shelf.getChildAt(i);
            }
        }
        throw new AssertionError(title + " is not in " + texts);
    }

    /** Taps the book's row, then Download on its details screen. */
    public static PagerBookDetailsActivity_ tapDownload(HomeActivity home, String title) throws InterruptedException {
        row(home, title).performClick();
        PagerBookDetailsActivity_ details = Robolectric.buildActivity(PagerBookDetailsActivity_.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        details.findViewById(R.id.start_download).performClick();
        return details;
    }

    /** Downloads the book's text from its details screen and waits until it is stored. */
    public static void download(HomeActivity home, String title, int bookId) throws InterruptedException {
        tapDownload(home, title);
        settle("the download of " + title, () -> BooksPersistor.isDownloaded(bookId));
    }

    /** Taps the downloaded book's row: the reader, still loading its pages. */
    public static ActivityController<ReaderOnePageActivity_> start(HomeActivity home, String title) {
        row(home, title).performClick();
        return Robolectric.buildActivity(ReaderOnePageActivity_.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    /** Taps the downloaded book's row: the reader, once its first page shows. */
    public static ActivityController<ReaderOnePageActivity_> open(HomeActivity home, String title) throws InterruptedException {
        ActivityController<ReaderOnePageActivity_> reader = start(home, title);
        loaded(reader.get());
        return reader;
    }

    /** Waits until the reader has shown a page and hidden its loading spinner. */
    public static void loaded(ReaderOnePageActivity_ reader) throws InterruptedException {
        load(reader, "the book's pages", () -> reader.findViewById(R.id.loading_progress).getVisibility() == View.GONE
                && reader.getContentView().getPageSize() > 0 && text(reader, R.id.page_num).length() > 0);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the page number under the text reads "- page -". */
    public static void waitForPage(Activity reader, int page) throws InterruptedException {
        settle("page " + page, () -> text(reader, R.id.page_num).equals("- " + page + " -"));
    }

    /**
     * Selects this range of the page's text as a reader does: a long press on its first word, then the
     * selection handles dragged to its ends. Robolectric's Editor selects the word but opens no floating
     * action mode, so the test opens it as the Editor does, with the page's selection callback.
     */
    public static void select(Activity reader, int start, int end) throws InterruptedException {
        TextView text = reader.findViewById(R.id.book_content);
        Layout layout = text.getLayout();
        int line = layout.getLineForOffset(start);
        float x = layout.getPrimaryHorizontal(start) + text.getTotalPaddingLeft() + 2;
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + text.getTotalPaddingTop();
        long t = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        text.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        text.startActionMode(text.getCustomSelectionActionModeCallback(), ActionMode.TYPE_FLOATING);
        Selection.setSelection((Spannable) text.getText(), start, end);
        settle("the selection tool", () -> reader.findViewById(R.id.selection_tool).getVisibility() == View.VISIBLE);
    }

    /** Taps a button of the selection tool. */
    public static void tool(Activity reader, int button) {
        reader.findViewById(R.id.selection_tool).findViewById(button).performClick();
    }

    /** A horizontal swipe across the view, from one x to another, taking 60 ms. */
    public static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** A tap at this point of the view. */
    public static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
