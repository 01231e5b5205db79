/*
 * Checks deleting a downloaded book from the drawer. Both collection books are downloaded with
 * BookSteps.download, and Home's delete button starts a BookListActivity_ flagged with
 * mIsDeleteToolBar. That list is then driven through an empty-selection toast, a row selection and
 * a confirmation dialog. After the dialog is confirmed, the test looks in four persistors to see
 * that book 1502's text, indexes, search content and voice references are gone while the other
 * book's search content stays, and then checks Home's Downloaded tab.
 */
package com.evvavik.alqalam.ui.modules.activities.booksList;

import static com.evvavik.alqalam.AppDriver.rowTexts;
import static com.evvavik.alqalam.ui.modules.activities.bookSummary.BookSteps.download;
import static com.evvavik.alqalam.ui.modules.activities.bookSummary.BookSteps.openCollection;
import static com.evvavik.alqalam.ui.modules.activities.bookSummary.BookSteps.row;
import static com.evvavik.alqalam.ui.modules.activities.bookSummary.BookSteps.shelf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.evvavik.alqalam.AppDriver;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.data.persistor.database.models.index.IndexPersistor;
import com.evvavik.alqalam.data.persistor.database.models.search.ContentPersistor;
import com.evvavik.alqalam.data.persistor.database.models.voicereverence.VoiceReferencesPersister;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** J10: delete downloaded books from the drawer's delete entry. */
@RunWith(RobolectricTestRunner.class)
public class DeleteBooksTest {

    @Test
    public void deleteSelectedDownloadedBooks() throws Exception {
        HomeActivity home = AppDriver.startToHome("en");
        HomeActivity collection = openCollection(home);
        download(collection, "Notes on the Quiet Sea", 1502);
        download(collection, "Rivers at Dawn", 1503);
        // Voice references for 1502 must exist before the delete, so that finding them empty
        // afterwards shows a real removal.
        assertFalse(VoiceReferencesPersister.getVoiceReferencesOfBook(1502, false).isEmpty());

        home.findViewById(R.id.delete).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // getBooleanExtra defaults to false, so this fails if the flag is missing.
        assertTrue(intent.getBooleanExtra("mIsDeleteToolBar", false));
        BookListActivity_ delete = Robolectric.buildActivity(BookListActivity_.class, intent).setup().get();
        RecyclerView list = shelf(delete);
        assertEquals(Arrays.asList("Notes on the Quiet Sea", "Rivers at Dawn"), rowTexts(list));

        // nothing selected yet: a toast, no deletion
        delete.findViewById(R.id.delete).performClick();
        assertEquals("No book selected", ShadowToast.getTextOfLatestToast());

        // In this mode a tap on a row selects it; the delete button then asks for confirmation.
        row(list, "Notes on the Quiet Sea").performClick();
        delete.findViewById(R.id.delete).performClick();
        // The dialog is shown through the main looper, so the looper is idled before ShadowDialog
        // can return it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete the selected books?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // shelf() is called again so that its wait covers the list shown after the deletion.
        assertEquals(Collections.singletonList("Rivers at Dawn"), rowTexts(shelf(delete)));

        // the text is gone from the database, and the book from Home's Downloaded tab
        assertFalse(BooksPersistor.isDownloaded(1502));
        assertTrue(IndexPersistor.getIndexesOfBook(1502).isEmpty());
        // No result for tide, while morning still gives 3 results, shows that only the deleted
        // book's content was removed from the search table.
        assertTrue(ContentPersistor.getAllContentSearchResult("tide", true).isEmpty());
        assertTrue(VoiceReferencesPersister.getVoiceReferencesOfBook(1502, false).isEmpty());
        assertEquals(3, ContentPersistor.getAllContentSearchResult("morning", true).size());
        // Home's Downloaded tab must now list only the kept book.
        home.findViewById(R.id.downloaded).performClick();
        assertEquals(Collections.singletonList("Rivers at Dawn"), rowTexts(shelf(home)));
    }
}
