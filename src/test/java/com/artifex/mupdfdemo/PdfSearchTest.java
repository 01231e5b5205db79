/*
 * Robolectric tests for searching a PDF. The first test drives the app from home to the viewer and
 * into SearchActivity, submits queries through the keyboard action and checks the result rows. It
 * then checks that picking one row brings the viewer to that page with a red box drawn. The second
 * checks the letter-variant and ligature tables directly. The third runs SearchTask on a stub PDF
 * after indexing it the way the search screen does, and compares results as "page:match" strings.
 * SearchTaskResult page numbers are zero-based; the screen and find() show them plus one.
 */
package com.artifex.mupdfdemo;

import static com.artifex.mupdfdemo.PdfViewerTest.menu;
import static com.artifex.mupdfdemo.PdfViewerTest.pageOf;
import static com.artifex.mupdfdemo.PdfViewerTest.waitForPage;
import static com.evvavik.alqalam.AppDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.artifex.mupdfdemo.database.BookDatabaseManager;
import com.artifex.mupdfdemo.encoding.PersianCharactersTable;
import com.artifex.mupdfdemo.ligatures.DFALigatureTable;
import com.artifex.mupdfdemo.ligatures.LigatureIndexer;
import com.artifex.mupdfdemo.search.SearchActivity;
import com.artifex.mupdfdemo.search.SearchDataHolder;
import com.artifex.mupdfdemo.search.SearchTaskResult;
import com.evvavik.alqalam.AppDriver;
import com.evvavik.alqalam.business.utils.PdfDriver;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * J25: searching the PDF from the viewer (indexing, results with the match bold and its page, the chosen match boxed on
 * its page), and the letter-variant, ligature and matching rules that the search rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfSearchTest {

    @Test
    public void searchListsTheMatchesAndOpensTheChosenOneBoxed() throws Exception {
        HomeActivity home = AppDriver.startToHome("ar");
        PdfDriver.downloadPdf(home);
        MuPDFActivity viewer = PdfViewerTest.openViewer(home);
        menu(viewer, R.id.action_search);
        // Robolectric does not start SearchActivity itself, so the test builds it from the intent
        // the viewer sent for a result.
        ShadowActivity.IntentForResult request = shadowOf(viewer).getNextStartedActivityForResult();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request.intent).setup().get();
        RecyclerView results = search.findViewById(R.id.recycler_results);

        // A blank query is not searched.
        submit(search, "   ");
        // With no progress dialog, no indexing was started for the blank query.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals(0, results.getAdapter().getItemCount());

        // Lam-alef: the page writes it as one ligature.
        submit(search, "لا");
        // The first real query indexes the book first and shows a progress dialog while it does.
        assertTrue("indexing", ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // waitFor polls until both rows are laid out; the dialog is gone by then.
        waitFor("the results", () -> results.getChildCount() == 2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The rows show one-based page numbers, here pages 1 and 3.
        assertEquals("1", pageNumber(results.getChildAt(0)));
        assertEquals("3", pageNumber(results.getChildAt(1)));
        TextView row = results.getChildAt(1).findViewById(R.id.text_content);
        assertEquals("قليل، و\uFEFB ماء غيرها في الطريق.", row.getText().toString());
        // Only the single lam-alef glyph is bold, although the query had two letters.
        assertEquals("\uFEFB", bold((Spanned) row.getText()));

        results.getChildAt(1).performClick();
        assertTrue(search.isFinishing());
        // The viewer's result has to be delivered by hand; idling the main looper runs the page
        // change it triggers.
        shadowOf(viewer).receiveResult(request.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pageOf(3), ((TextView) viewer.findViewById(R.id.page_indicator)).getText().toString());
        // The stored page is zero-based: the third page, shown as 3, is stored as 2.
        assertEquals(2, SearchDataHolder.get().selectedSearchResult.pageNumber);
        PageView page = waitForPage(viewer.findViewById(R.id.pager), 2);
        Bitmap drawn = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(drawn));
        // Counts pixels that are exactly opaque red, 0xFFFF0000; blended edge pixels do not count.
        assertTrue("the match boxed", count(drawn, 0xFFFF0000) > 0);
    }

    @Test
    public void persianLettersAndLigaturesMatchTheirArabicForms() {
        PersianCharactersTable table = PersianCharactersTable.instance();
        // The Persian kaf, U+06A9, has the Arabic kaf, U+0643, among its variants.
        assertTrue(table.getLetterVariants('\u06A9').contains("\u0643"));
        // The Persian yeh pattern must match the Arabic yeh, alef maksura and the listed
        // presentation forms, but not beh, U+0628.
        Pattern yeh = Pattern.compile(table.getCharacterPattern('\u06CC'));
        for (String form : new String[]{"\u064A", "\u0649", "\u06CC", "\uFEF2", "\uFEF4", "\uFBFD", "\uFEF0"}) {
            assertTrue(Integer.toHexString(form.charAt(0)), yeh.matcher(form).matches());
        }
        assertFalse(yeh.matcher("\u0628").matches());
        // Fatha and tatweel are ignored when matching; a letter such as lam is not.
        assertTrue(table.isIgnorable('\u064E'));
        assertTrue(table.isIgnorable('\u0640'));
        assertFalse(table.isIgnorable('\u0644'));

        DFALigatureTable dfa = DFALigatureTable.instance();
        // run() feeds lam then alef through the DFA. The state it ends in stands for a two-letter
        // ligature whose isolated form is FEFB and final form is FEFC.
        DFALigatureTable.Ligature lamAlef = dfa.getFinalInput(run(dfa, "\u0644\u0627"));
        assertEquals(2, lamAlef.length);
        assertEquals("FEFB", lamAlef.getValue(DFALigatureTable.Ligature.Position.ISOLATED).hex);
        assertEquals("FEFC", lamAlef.getValue(DFALigatureTable.Ligature.Position.FINAL).hex);
        assertEquals("FDF2", dfa.getFinalInput(run(dfa, "\u0627\u0644\u0644\u0647")).getValue(DFALigatureTable.Ligature.Position.ISOLATED).hex);
        // After lam, lam, alef the DFA ends at the same lam-alef as after lam, alef alone; the
        // first lam does not block the match.
        assertEquals("a lam after a lam starts anew", lamAlef, dfa.getFinalInput(run(dfa, "\u0644\u0644\u0627")));
        // Lam followed by beh forms no ligature, so the DFA does not end in a final state.
        assertFalse(dfa.isFinalState(run(dfa, "\u0644\u0628")));
        // Going the other way, FEFB splits back into lam and alef, in that order.
        DFALigatureTable.InputValue[] letters = dfa.getComposedCharacters(DFALigatureTable.InputValue.fromHex("FEFB"));
        assertArrayEquals(new String[]{"\u0644", "\u0627"}, new String[]{letters[0].text, letters[1].text});
        // A table line whose last word names a position is parsed into that position.
        assertEquals("a table line ending in its form", DFALigatureTable.Ligature.Position.ISOLATED,
                DFALigatureTable.LigatureFileLine.from("0xFB01 : [0x0066, 0x0069] ISOLATED").ligaturePosition);
    }

    @Test
    public void searchTaskFindsEveryFormOfTheQueryOnThePages() throws Exception {
        // Opens the stub server's PDF directly, without the app's download step.
        MuPDFCore core = new MuPDFCore(new File("stubs/server/data/files/pdf/book-1504.pdf").getAbsolutePath());
        // Indexed as the search screen does it.
        BookDatabaseManager.init(PdfDriver.BOOK_ID);
        // Revoking first makes the holders index this core and book instead of keeping state from
        // an earlier test.
        PDFTextHolder.revoke();
        LigatureIndexer.revoke();
        PDFTextHolder.init(core);
        LigatureIndexer.init();

        // The query uses Persian letters, while the page text uses the Arabic kaf and yeh.
        assertEquals("Persian kaf", List.of("1:كتبت"), find(core, "کتبت"));
        assertEquals("Persian yeh", List.of("1:يمشى"), find(core, "یمشی"));
        // The page writes "لا" as the single glyph U+FEFB, and the match is still found.
        assertEquals("a ligature", List.of("3:و\uFEFB ماء"), find(core, "ولا ماء"));
        // A stale stored ligature beside every current one keeps the stored pages.
        BookDatabaseManager.instance().saveLigature("\uE000", new ArrayList<>(List.of(0)));
        // Indexing runs again with the extra stored entry already in the database.
        LigatureIndexer.instance().indexLigatures();
        assertEquals("a ligature, indexed again", List.of("3:و\uFEFB ماء"), find(core, "ولا ماء"));
        // Harakat in the query are ignored, so the bare word is found three times on two pages.
        assertEquals("harakat", List.of("1:الرمل", "1:الرمل", "3:الرمل"), find(core, "الرَّمْل"));
        assertEquals("case", List.of("2:Desert Notebook"), find(core, "DESERT notebook"));
        // This phrase spans a line break on page 2; the next assertion checks that its match has
        // two boxes, one per line.
        assertEquals("a line break", List.of("2:small caravan that"), find(core, "small caravan that"));
        assertEquals("one box per line", 2, SearchDataHolder.get().results.get(0).searchBoxes.length);
        assertEquals(List.of(), find(core, "oasis"));
    }

    /** SearchTask's results for a query, as "page:match". */
    private static List<String> find(MuPDFCore core, String query) throws InterruptedException {
        List<List<SearchTaskResult>> found = new ArrayList<>();
        new SearchTask(RuntimeEnvironment.getApplication(), core) {
            @Override
            protected void onCompleteSearchFound(String searchQuery, List<SearchTaskResult> result) {
                found.add(result);
            }
        }.go(query);
        waitFor("the search", () -> !found.isEmpty());
        List<String> matches = new ArrayList<>();
        for (SearchTaskResult result : found.get(0)) {
            // Adds one to the zero-based page number, so the first page is reported as "1".
            matches.add((result.pageNumber + 1) + ":" + result.txt);
        }
        return matches;
    }

    private static Integer run(DFALigatureTable dfa, String letters) {
        // Starts from START_STATE and steps once per char; the state after the last char is
        // returned.
        Integer state = dfa.START_STATE;
        for (char letter : letters.toCharArray()) {
            state = dfa.getNextAppropriateState(state, DFALigatureTable.InputValue.fromChar(letter));
        }
        return state;
    }

    /** Types the query into the search box and submits it from the keyboard. */
    private static void submit(SearchActivity search, String query) {
        // The search_view may be a container rather than an EditText, so the first EditText inside
        // it is looked up.
        EditText field = editText(search.findViewById(R.id.search_view));
        field.setText(query);
        // Submits the way the keyboard's search key does, and idling the main looper then runs
        // what that submit posts.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // A view that is not a ViewGroup ends the loop at once; children are searched depth first,
        // in order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String pageNumber(View row) {
        return ((TextView) row.findViewById(R.id.text_page_number)).getText().toString();
    }

    private static String bold(Spanned text) {
        StyleSpan[] spans = text.getSpans(0, text.length(), StyleSpan.class);
        // Exactly one StyleSpan is required, so the check also fails when any other text in the
        // row is styled.
        assertEquals(1, spans.length);
        return text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString();
    }

    private static int count(Bitmap bitmap, int color) {
        int pixels = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Colors must match exactly, alpha included.
                if (bitmap.getPixel(x, y) == color) {
                    pixels++;
                }
            }
        }
        return pixels;
    }
}
