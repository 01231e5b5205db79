package com.artifex.mupdfdemo;

import static com.evvavik.alqalam.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.artifex.mupdfdemo.database.BookDatabaseManager;
import com.artifex.mupdfdemo.thumbnails.ThumbnailsActivity;
import com.evvavik.alqalam.AppDriver;
import com.evvavik.alqalam.business.utils.PdfDriver;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

/**
 * J24: the downloaded PDF in the built-in viewer: its pages drawn, the page slider, the thumbnails grid (all pages or
 * bookmarked ones) returning the chosen page, bookmarks, and the notes stored for a page shown on it.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfViewerTest {

    @Test
    public void showsPagesSlidesBookmarksPicksThumbnailsAndShowsNotes() throws Exception {
        HomeActivity home = AppDriver.startToHome("ar");
        PdfDriver.downloadPdf(home);
        MuPDFActivity viewer = openViewer(home);
        ViewPager pager = viewer.findViewById(R.id.pager);
        TextView indicator = viewer.findViewById(R.id.page_indicator);
        assertEquals(pageOf(1), indicator.getText().toString());
        PageView first = waitForPage(pager, 0);
        assertTrue("page 1 shows its text", inkOf(first.getPageBitmap()) > 1000);

        // A bookmark set by mistake and taken back, a note stored for page 3.
        menu(viewer, R.id.action_bookmark);
        assertTrue(BookDatabaseManager.instance().isBookmarkExist(0));
        menu(viewer, R.id.action_bookmark);
        BookDatabaseManager.instance().addNote(2, "بئر قديمة", new RectF(300, 400, 360, 420));

        // Dragging the slider to its far end (the left one: the book is right to left) turns to the last page.
        View slider = viewer.findViewById(R.id.page_slider);
        drag(slider, 1);
        waitFor("the last page", () -> pageOf(3).contentEquals(indicator.getText()));
        PageView last = waitForPage(pager, 2);
        assertEquals("the note's icon on page 3", 1, last.getChildCount());
        last.getChildAt(0).performClick();
        TextView note = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("بئر قديمة", note.getText().toString());
        menu(viewer, R.id.action_bookmark);
        drag(slider, slider.getWidth() - 1);
        waitFor("the first page", () -> pageOf(1).contentEquals(indicator.getText()));

        // The thumbnails: all three pages, then the bookmarked one only; it is chosen and the viewer turns to it.
        menu(viewer, R.id.action_thumbnails);
        ShadowActivity.IntentForResult request = shadowOf(viewer).getNextStartedActivityForResult();
        ThumbnailsActivity thumbnails = Robolectric.buildActivity(ThumbnailsActivity.class, request.intent).setup().get();
        RecyclerView grid = thumbnails.findViewById(R.id.recycler_thumbnails);
        assertEquals(3, grid.getAdapter().getItemCount());
        menu(thumbnails, R.id.action_bookmark);
        waitFor("the bookmarked page's thumbnail", () -> grid.getChildCount() == 1
                && "3".contentEquals(((TextView) grid.getChildAt(0).findViewById(R.id.text_page_number)).getText()));
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.image_bookmark).getVisibility());
        assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.image_thumbnail)).getDrawable());
        grid.getChildAt(0).performClick();
        assertTrue(thumbnails.isFinishing());
        shadowOf(viewer).receiveResult(request.intent, shadowOf(thumbnails).getResultCode(), shadowOf(thumbnails).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pageOf(3), indicator.getText().toString());
    }

    /** A finger put on the middle of the slider, moved to x and lifted. */
    static void drag(View slider, float x) {
        long down = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, 10, 0));
    }

    static MuPDFActivity openViewer(HomeActivity home) throws Exception {
        PdfDriver.tapPdfButton(home);
        Intent intent = PdfDriver.nextStarted(MuPDFActivity.class);
        return Robolectric.buildActivity(MuPDFActivity.class, intent).setup().get();
    }

    /** Taps an item of the activity's toolbar menu. */
    static void menu(Activity activity, int id) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar_pdf);
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of a page (0-based), once it is drawn. */
    static PageView waitForPage(ViewPager pager, int page) throws InterruptedException {
        PageView[] found = new PageView[1];
        waitFor("page " + (page + 1) + " drawn", () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                PageView view = (PageView) pager.getChildAt(i);
                if (view.getPageNumber() == page && view.getPageBitmap() != null) {
                    found[0] = view;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static String pageOf(int page) {
        return String.format(new Locale("ar"), "%d / %d", page, 3);
    }

    /** How many pixels are dark: the page's letters. */
    static int inkOf(Bitmap bitmap) {
        int ink = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if ((bitmap.getPixel(x, y) & 0xFF) < 0x80) {
                    ink++;
                }
            }
        }
        return ink;
    }
}
