/*
 * Tests bookmarks in the reader: the marks dialog opened from the overflow menu, marking pages
 * with the ribbon, listing the marks, jumping to one and removing one. The ribbon helper tells
 * whether the current page is marked from the ribbon view's height. It counts the page as marked
 * when that height equals ContentView.MARK_DP_HEIGHT converted to pixels. menu and list are
 * package-visible, and ContentsTest reuses list.
 */
package com.evvavik.alqalam.ui.modules.activities.reader;

import static com.evvavik.alqalam.AppDriver.rowTexts;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.download;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.home;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.open;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.settle;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.waitForPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.utils.Utils;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;
import com.newline.recycleview.ReadyListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

import my.smart.reader.ContentView;

/** J16: bookmarks: add, remove, list, go to; the ribbon shows on a marked page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookmarksTest {

    /** Picks an item of the reader's menu (the toolbar's overflow button): the dialog it opens. */
    static Dialog menu(ReaderOnePageActivity_ reader, int item) {
        // The overflow button shows a PopupMenu. Its shadow's listener is called directly with the
        // chosen item, so no menu views need to be found. The method returns the dialog that
        // opened last.
        reader.getToolBar().findViewById(R.id.toolbar_menu).performClick();
        android.widget.PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Waits until no layout is pending, so the child count and the row texts match the bound data.
     */
    static RecyclerView list(Dialog dialog) throws InterruptedException {
        RecyclerView list = ((ReadyListView) dialog.findViewById(R.id.list)).getmRecyclerView();
        settle("the list", () -> !list.isLayoutRequested());
        return list;
    }

    private static boolean ribbon(ReaderOnePageActivity_ reader) {
        ViewGroup.LayoutParams params = reader.findViewById(R.id.book_mark).getLayoutParams();
        // Utils.getDp converts the mark height from dp to pixels before it is compared with the
        // layout height.
        return params.height == Utils.getDp(reader, ContentView.MARK_DP_HEIGHT);
    }

    @Test
    public void marksPagesListsAndGoesToThem() throws Exception {
        HomeActivity home = home("en");
        download(home, "The Journey of the Letter", 1501);
        ReaderOnePageActivity_ reader = open(home, "The Journey of the Letter").get();

        // no bookmark yet: the list says so
        Dialog marks = menu(reader, R.id.item_marks);
        assertEquals(0, list(marks).getChildCount());
        ReadyListView lines = marks.findViewById(R.id.list);
        // The empty-state label is the ReadyListView's last child; with no marks it shows the
        // reader_empty_marks text.
        TextView empty = (TextView) lines.getChildAt(lines.getChildCount() - 1);
        assertEquals(reader.getString(R.string.reader_empty_marks), empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
        marks.dismiss();

        // leftShadow turns a page forward, so two taps take the reader from page 1 to page 3;
        // book_mark is the ribbon.
        View next = reader.findViewById(R.id.leftShadow);
        View ribbon = reader.findViewById(R.id.book_mark);
        next.performClick();
        next.performClick();
        waitForPage(reader, 3);
        // Tapping the ribbon marks the current page; settle waits for the ribbon's height to
        // change.
        ribbon.performClick();
        settle("the ribbon", () -> ribbon(reader));
        next.performClick();
        next.performClick();
        waitForPage(reader, 5);
        // Page 5 is not marked yet, so its ribbon is not at the marked height.
        assertFalse(ribbon(reader));
        ribbon.performClick();
        settle("the ribbon", () -> ribbon(reader));
        // note_container turns a page back, from 5 to 4, and page 4 is not marked.
        reader.findViewById(R.id.note_container).performClick();
        waitForPage(reader, 4);
        assertFalse(ribbon(reader));

        marks = menu(reader, R.id.item_marks);
        List<String> rows = rowTexts(list(marks));
        assertEquals(2, rows.size());
        // The list is not in ascending page order: page 5, marked last, comes first, so the second
        // row is page 3.
        assertTrue(rows.toString(), rows.get(0).startsWith("Page 5") && rows.get(1).startsWith("Page 3"));
        // Tapping a row goes to its page and closes the dialog.
        list(marks).getChildAt(1).performClick();
        waitForPage(reader, 3);
        assertFalse(marks.isShowing());
        assertTrue(ribbon(reader));

        // The check runs without settle, so the ribbon must drop its marked height at once.
        ribbon.performClick(); // unmark page 3
        assertFalse(ribbon(reader));
        marks = menu(reader, R.id.item_marks);
        rows = rowTexts(list(marks));
        assertEquals(1, rows.size());
        assertTrue(rows.toString(), rows.get(0).startsWith("Page 5"));
    }
}
