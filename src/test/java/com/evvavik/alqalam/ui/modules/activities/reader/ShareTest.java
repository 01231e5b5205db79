/*
 * Checks the reader's sharing paths on book 1501. The selection tool's copy, share and WhatsApp
 * buttons are tested, then sharing the whole book from the reader's menu. The book is also added
 * to and removed from favourites through the side menu, with its summary opened in between.
 * Selections are made with the ReaderSteps select helper. Share chooser intents are read back with
 * shared, and the favourite state is checked in BooksPersistor, in the menu labels, and in Home's
 * Favourite tab through favouriteTab.
 */
package com.evvavik.alqalam.ui.modules.activities.reader;

import static com.evvavik.alqalam.ui.modules.activities.reader.BookmarksTest.menu;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.download;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.home;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.load;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.open;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.select;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.tool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;
import com.newline.recycleview.ReadyListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** J18: copy and share a selection, share the book, favourite it from the side menu and read its summary from the reader's menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    /** Selects these words on the page. */
    private static void selectWords(ReaderOnePageActivity_ reader, String words) throws InterruptedException {
        // The first occurrence of the words on the page is the one selected.
        int at = ((TextView) reader.findViewById(R.id.book_content)).getText().toString().indexOf(words);
        select(reader, at, at + words.length());
    }

    /** The text that the share chooser the reader started carries. */
    private static String shared(ReaderOnePageActivity_ reader) {
        // getNextStartedActivity consumes the intent, so each call reads the next share.
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT, and that intent carries the
        // text.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void copiesSharesFavouritesAndSummarises() throws Exception {
        HomeActivity home = home("en");
        download(home, "The Journey of the Letter", 1501);
        ReaderOnePageActivity_ reader = open(home, "The Journey of the Letter").get();
        ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);

        selectWords(reader, "small book about the letter");
        tool(reader, R.id.copy_btn);
        assertEquals("small book about the letter", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying closes the selection tool.
        assertEquals(View.GONE, reader.findViewById(R.id.selection_tool).getVisibility());

        selectWords(reader, "a mark cut into stone");
        tool(reader, R.id.share);
        // A shared passage is the book title line, a blank line, the passage, another blank line,
        // then a hashtag.
        assertEquals("A passage from The Journey of the Letter:\n\na mark cut into stone\n\n#AlQalam", shared(reader));

        // no WhatsApp on this device: a toast says so
        selectWords(reader, "a line on clay");
        tool(reader, R.id.btn_whats);
        // Without WhatsApp on the device, the button only shows the no_wahts toast.
        assertEquals(reader.getString(R.string.no_wahts), ShadowToast.getTextOfLatestToast());

        menu(reader, R.id.item_share);
        String book = shared(reader);
        assertTrue(book, book.startsWith("Read the book: The Journey of the Letter"));
        assertTrue(book, book.contains("A short book on how writing travelled from marks on stone to a pupil's notebook."));
        // Sharing the book also puts the same text on the clipboard.
        assertEquals(book, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        TextView sideMenuFavourite = reader.findViewById(R.id.add_favorite);
        tapSideMenuFavourite(reader);
        assertTrue(BooksPersistor.isFavorite(1501));
        assertEquals(reader.getString(R.string.remove_from_favorite), sideMenuFavourite.getText().toString());
        // Favouriting updates BooksPersistor, the side menu's label and Home's Favourite tab
        // together.
        assertEquals(Collections.singletonList(1501), favouriteTab(home));
        menu(reader, R.id.item_summery); // the menu opens again: its favourite item offers removal
        // The latest PopupMenu is the reader's menu, and its favourite item must now offer
        // removal.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(reader.getString(R.string.remove_from_favorite), popup.getMenu().findItem(R.id.item_favourite).getTitle().toString());
        Dialog summary = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("The Journey of the Letter", ((TextView) summary.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) summary.findViewById(R.id.body)).getText().toString().startsWith("A short book on how writing travelled"));
        // back closes the summary dialog.
        summary.findViewById(R.id.back).performClick();
        assertFalse(summary.isShowing());
        // A second tap on the same side-menu entry removes the favourite again and resets all
        // three checks.
        tapSideMenuFavourite(reader);
        assertFalse(BooksPersistor.isFavorite(1501));
        assertEquals(reader.getString(R.string.menu_add_favorite), sideMenuFavourite.getText().toString());
        assertEquals(Collections.emptyList(), favouriteTab(home));
    }

    /** Taps the favourite entry of the reader's side menu, which the toolbar opens and the entry closes. */
    private static void tapSideMenuFavourite(ReaderOnePageActivity_ reader) throws InterruptedException {
        DrawerLayout drawer = reader.findViewById(R.id.drawer_layout);
        reader.getToolBar().findViewById(R.id.search_book).performClick();
        // The drawer slides open frame by frame, so load draws frames until it is open at the end
        // edge.
        load(reader, "the side menu", () -> drawer.isDrawerOpen(Gravity.END));
        reader.findViewById(R.id.add_favorite).performClick();
        // The wait goes on until the drawer is no longer visible at all, not just until it starts
        // to close.
        load(reader, "the side menu closing", () -> !drawer.isDrawerVisible(Gravity.END));
    }

    /** The ids of the books that Home's Favourite tab shows. */
    private static Object favouriteTab(HomeActivity home) {
        // Switching to all books first and then to Favourite makes the Favourite tab reload.
        home.findViewById(R.id.all_books).performClick();
        home.findViewById(R.id.favorite).performClick();
        // The shelf's RecyclerView tag holds the list of ids the tab shows, and the test compares
        // it with a List.
        return ((ReadyListView) home.findViewById(R.id.bookList)).getmRecyclerView().getTag();
    }
}
