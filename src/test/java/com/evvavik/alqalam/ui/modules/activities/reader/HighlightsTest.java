/*
 * Drives the reader, under Robolectric, through highlights, notes and a footnote in one book,
 * building each user action from the shared ReaderSteps helpers. The test reaches Home in English,
 * downloads book 1501 and opens it. The select and tool steps choose text and tap the selection
 * tool's buttons. The page and colourOf helpers read the highlights back as BackgroundColorSpans
 * on the page's text. The order of steps matters: five highlights are made on page 1, the pink one
 * is deleted, then one note is added on page 2. The notes list must then hold exactly five rows,
 * newest first.
 */
package com.evvavik.alqalam.ui.modules.activities.reader;

import static com.evvavik.alqalam.AppDriver.rowTexts;
import static com.evvavik.alqalam.ui.modules.activities.reader.BookmarksTest.list;
import static com.evvavik.alqalam.ui.modules.activities.reader.BookmarksTest.menu;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.download;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.home;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.open;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.select;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.settle;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.tap;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.tool;
import static com.evvavik.alqalam.ui.modules.activities.reader.ReaderSteps.waitForPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** J17: highlight selected text in each colour, note it, delete a highlight, list the notes; open a footnote. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HighlightsTest {

    /**
     * The casts expect the page view to hold spanned text, because colourOf reads the highlights
     * from its spans.
     */
    private static Spanned page(ReaderOnePageActivity_ reader) {
        return (Spanned) ((TextView) reader.findViewById(R.id.book_content)).getText();
    }

    /** The background colour the page shows over these words, or 0. */
    private static int colourOf(ReaderOnePageActivity_ reader, String words) {
        Spanned text = page(reader);
        // indexOf takes the first occurrence on the page, so the words must be unique enough that
        // the first match is the highlighted one.
        int at = text.toString().indexOf(words);
        for (BackgroundColorSpan span : text.getSpans(at, at + words.length(), BackgroundColorSpan.class)) {
            // getSpans also returns spans that only overlap the range, so only a span covering
            // every character counts. For "small book", a span over "book" alone is skipped.
            if (text.getSpanStart(span) <= at && text.getSpanEnd(span) >= at + words.length()) {
                return span.getBackgroundColor();
            }
        }
        // 0 serves the tests as "no highlight here", so it is never compared against a real
        // colour.
        return 0;
    }

    /**
     * Both a button id and a colour resource id are passed, because the button picks the colour
     * and the resource gives the value the span is expected to carry.
     */
    private static void highlight(ReaderOnePageActivity_ reader, String words, int colourButton, int colour) throws InterruptedException {
        int at = page(reader).toString().indexOf(words);
        select(reader, at, at + words.length());
        tool(reader, R.id.highlight_btn);
        tool(reader, colourButton);
        // The highlight is checked by polling the looper until the span appears, with the colour
        // resource resolved to ARGB through ContextCompat before the comparison.
        settle(words + " highlighted", () -> colourOf(reader, words) == ContextCompat.getColor(reader, colour));
        // Choosing a colour must also close the selection tool.
        assertEquals(View.GONE, reader.findViewById(R.id.selection_tool).getVisibility());
    }

    @Test
    public void highlightsNotesDeletesListsAndOpensFootnotes() throws Exception {
        HomeActivity home = home("en");
        download(home, "The Journey of the Letter", 1501);
        ReaderOnePageActivity_ reader = open(home, "The Journey of the Letter").get();

        // a selection of a blank only: no colours to choose from
        int blank = page(reader).toString().indexOf(" book");
        // This is a one-character selection of the space before "book".
        select(reader, blank, blank + 1);
        tool(reader, R.id.highlight_btn);
        // With only a blank selected, the colour row stays hidden.
        assertEquals(View.GONE, reader.findViewById(R.id.share_highlight).getVisibility());

        // Each colour is used once, and the order of these calls sets the order of the notes list
        // checked further on.
        highlight(reader, "small book", R.id.color_pink, R.color.pink);
        highlight(reader, "letter", R.id.color_green, R.color.green);
        highlight(reader, "stone", R.id.color_orange, R.color.orange);
        highlight(reader, "clay", R.id.color_blue, R.color.blue);
        highlight(reader, "paper", R.id.color_yellow, R.color.yellow);

        int inside = page(reader).toString().indexOf("book");
        // Two characters inside "small book" are enough to delete the whole highlight that covers
        // them. The first "book" on the page lies in that highlighted phrase.
        select(reader, inside, inside + 2);
        tool(reader, R.id.delete);
        settle("the pink highlight gone", () -> colourOf(reader, "small book") == 0);
        // Deleting one highlight must leave the others in place.
        assertNotEquals(0, colourOf(reader, "letter"));

        // a note on page 2: its icon beside the line opens it
        reader.findViewById(R.id.leftShadow).performClick();
        // In this left-to-right book, a click on leftShadow turns to the next page.
        waitForPage(reader, 2);
        String noted = "A short line on a bone";
        int at = page(reader).toString().indexOf(noted);
        select(reader, at, at + noted.length());
        tool(reader, R.id.highlight_btn);
        tool(reader, R.id.tool_pen);
        // The pen tool opens the note editor as the latest dialog.
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.note_body)).setText("Try it with headphones.");
        // Closing with back keeps the typed body, as the icon's dialog shows below.
        note.findViewById(R.id.back).performClick();
        ViewGroup icons = reader.findViewById(R.id.note_container);
        settle("the note's icon", () -> icons.getChildCount() == 1);
        Layout layout = ((TextView) reader.findViewById(R.id.book_content)).getLayout();
        // The icon's top margin must equal the top of the layout line holding the note's first
        // character, so the icon sits beside that line.
        assertEquals(layout.getLineTop(layout.getLineForOffset(at)), ((ViewGroup.MarginLayoutParams) icons.getChildAt(0).getLayoutParams()).topMargin);
        icons.getChildAt(0).performClick();
        assertEquals("Try it with headphones.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // the notes list, newest first; a row goes to its page
        reader.findViewById(R.id.note_container).performClick();
        // A click on note_container turns back a page here, the same way ReaderPagingTest uses it.
        waitForPage(reader, 1);
        Dialog notes = menu(reader, R.id.item_notes);
        List<String> rows = rowTexts(list(notes));
        // There are five rows: one note plus the four highlights left after pink was deleted.
        // Newest first, that gives the note, then paper, clay, stone and letter.
        assertEquals(rows.toString(), 5, rows.size());
        assertTrue(rows.toString(), rows.get(0).startsWith(noted) && rows.get(1).startsWith("paper") && rows.get(4).startsWith("letter"));
        // The newest row belongs to the note, so tapping it must bring page 2 back.
        list(notes).getChildAt(0).performClick();
        waitForPage(reader, 2);

        // a footnote: its pop-up shows the server's footnote text
        int footnotePage = 0;
        // Every page of the content view is scanned for the footnote marker. footnotePage stays 0
        // if no page contains it, and the last match wins.
        for (my.smart.reader.models.Page p : reader.getContentView().getPages().values()) {
            if (p.getContentText().contains("stayed whole.(1)")) {
                footnotePage = p.getPageNumber();
            }
        }
        reader.findViewById(R.id.leftShadow).performClick();
        // One turn from page 2 must land on the footnote's page.
        waitForPage(reader, footnotePage);
        TextView text = reader.findViewById(R.id.book_content);
        // Adding 1 puts the offset on the digit inside "(1)", not on the opening parenthesis.
        int mark = text.getText().toString().indexOf("(1)") + 1;
        Layout lines = text.getLayout();
        int line = lines.getLineForOffset(mark);
        // Layout coordinates are converted to view coordinates by adding the text's total padding,
        // with y taken at the middle of the marker's line.
        tap(text, lines.getPrimaryHorizontal(mark) + text.getTotalPaddingLeft(),
                (lines.getLineTop(line) + lines.getLineBottom(line)) / 2f + text.getTotalPaddingTop());
        // The pop-up's text is trimmed before the comparison.
        assertEquals("Some tablets were fired on purpose to make them harder, and many of them have survived to our day.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString().trim());
    }
}
