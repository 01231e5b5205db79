/*
 * Checks the reader's settings pop-up. Size changes re-paginate the book, but only after the
 * pop-up closes. The font face, brightness and page colour take effect at once, and the size and
 * face are stored in preferences. touchOutside closes the pop-up the way a user does. load draws
 * frames, because pagination waits for one. The checks run in order on the same reader and compare
 * page counts against the count taken before any change.
 */
package com.evvavik.alqalam.ui.modules.activities.reader;

import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.download;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.home;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.load;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.open;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.settle;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.business.utils.FontHelper;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import my.smart.reader.ContentView;
import my.smart.reader.models.Page;

/** J15: the reader's settings: font size and face re-paginate, brightness, page colour. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderSettingsTest {

    /** Touches outside the settings pop-up: it closes, keeping what was changed. */
    private static void touchOutside(View popup) {
        long t = SystemClock.uptimeMillis();
        // An ACTION_OUTSIDE event at -10,-10 is sent to the pop-up window's root view, which makes
        // the window dismiss itself.
        popup.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_OUTSIDE, -10, -10, 0));
    }

    @Test
    public void fontSizeAndFaceRepaginateBrightnessAndColourApply() throws Exception {
        HomeActivity home = home("en");
        download(home, "The Journey of the Letter", 1501);
        ReaderOnePageActivity_ reader = open(home, "The Journey of the Letter").get();
        ContentView pages = reader.getContentView();
        TextView text = reader.findViewById(R.id.book_content);
        // This is the page count at the starting size, which the later counts must exceed.
        int pagesAt20 = pages.getPageSize();

        reader.getToolBar().findViewById(R.id.toolbar_settings).performClick();
        View popup = reader.popupWindow.getContentView();
        TextView plus = popup.findViewById(R.id.text_plus);
        for (int i = 0; i < 4; i++) {
            // Three taps take the size from 20 to 23 sp, and the label reads "+3".
            plus.performClick(); // the fourth is past the largest size: no change
        }
        assertEquals("+3", plus.getText().toString());
        // getTextSize is in pixels, so 23 sp is multiplied by scaledDensity before the comparison.
        assertEquals(23 * text.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01f);
        assertEquals(pagesAt20, pages.getPageSize()); // not yet re-paginated
        touchOutside(popup);
        assertFalse(reader.popupWindow.isShowing());
        // Larger text needs more pages, and the spinner must be hidden before the new count is
        // trusted.
        load(reader, "the pages at 23 sp", () -> pages.getPageSize() > pagesAt20
                && reader.findViewById(R.id.loading_progress).getVisibility() == View.GONE);
        assertEquals(23, (int) BaseApplication.sMyPrefs.fontSizeDp().get());
        // The slider follows the new page count.
        assertEquals(pages.getPageSize(), ((SeekBar) reader.findViewById(R.id.page_slider)).getMax());

        reader.getToolBar().findViewById(R.id.toolbar_settings).performClick();
        View popup2 = reader.popupWindow.getContentView();
        Typeface before = text.getTypeface();
        popup2.findViewById(R.id.btnfont).performClick();
        RecyclerView fonts = popup2.findViewById(R.id.fontList);
        settle("the fonts", () -> fonts.getChildCount() > 1);
        // The second row of the font list must be Georgia.
        assertEquals(FontHelper.Type.GEORGIA.getDisplayName(), ((TextView) fonts.getChildAt(1).findViewById(R.id.tv_fontType)).getText().toString());
        fonts.getChildAt(1).performClick();
        // assertNotSame checks object identity, so any new Typeface instance passes.
        assertNotSame(before, text.getTypeface());
        // Picking a font closes the font list.
        assertEquals(View.GONE, fonts.getVisibility());

        SeekBar light = popup2.findViewById(R.id.light_seek);
        // The seek bar must have been laid out before its width can place the tap.
        settle("the settings' layout", () -> light.getWidth() > 0);
        int width = light.getWidth() - light.getPaddingLeft() - light.getPaddingRight();
        // The tap falls 30% along the track, and the window brightness must then be 0.3, within
        // 0.02.
        tap(light, light.getPaddingLeft() + width * 0.3f, light.getHeight() / 2f);
        assertEquals(0.3f, reader.getWindow().getAttributes().screenBrightness, 0.02f);

        popup2.findViewById(R.id.color_black).performClick();
        // The black theme sets a black root background and white text.
        assertEquals(Color.BLACK, ((ColorDrawable) reader.findViewById(R.id.root).getBackground()).getColor());
        assertEquals(Color.WHITE, text.getCurrentTextColor());

        touchOutside(popup2);
        // The reader is done only once pages for book 1501 in Georgia at size 23 are stored in
        // Page.
        load(reader, "the pages in Georgia", () -> !Page.getAll(1501, true, FontHelper.Type.GEORGIA.getFileName(), 23).isEmpty()
                && reader.findViewById(R.id.loading_progress).getVisibility() == View.GONE);
        // The font preference holds the upper-case name "GEORGIA".
        assertEquals("GEORGIA", BaseApplication.sMyPrefs.fontName().get());
        assertTrue(pages.getPageSize() > pagesAt20);
    }
}
