/*
 * Tests the text rules that the reader relies on, using Robolectric with native graphics. `page`
 * builds a `TextView` measured to a fixed size. `split` and `ranges` collect pages from the two
 * `TextSplitter` entry points, and `assertPagesFit` checks them against layouts rebuilt at the
 * same width. Other tests check spread page numbers and `HighlightHelper` offsets relative to a
 * page. They also check how `TagBuilder` and `TagHandler` turn custom tags into spans and voice
 * offsets, and how `ContentView.search` matches across marks and letter forms with at most one hit
 * a page.
 */
package my.smart.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.Tag;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.TagBuilder;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.VoiceTag;

import org.jsoup.nodes.Document;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import my.smart.reader.helpers.HighlightHelper;
import my.smart.reader.helpers.TagHandler;
import my.smart.reader.helpers.TextSplitter;
import my.smart.reader.logic.PageNumber;
import my.smart.reader.models.Page;
import my.smart.reader.models.TagParent;

/** The rules the reader's jobs rest on: pages that fit the view, page and highlight offsets, tags, search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class ReaderRulesTest {

    /**
     * Measuring with `EXACTLY` and then laying out gives the view a fixed width and height that
     * the splitter can use.
     */
    private static TextView page(int width, int height) {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.setTextSize(20);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    private static List<int[]> split(TextView view, CharSequence text) {
        List<int[]> pages = new ArrayList<>();
        // The callback receives each page's start and end offsets, and they are recorded in order.
        new TextSplitter(view).splitContent(text, 0, (content, start, end, previous) -> pages.add(new int[]{start, end}));
        return pages;
    }

    @Test
    public void pagesFollowOneAnotherCoverTheTextAndFitTheView() {
        TextView view = page(300, 400);
        StringBuilder book = new StringBuilder();
        for (int i = 1; i <= 40; i++) {
            book.append("Paragraph ").append(i).append(": a reed pen, some ink and a sheet of paper were enough to write a letter.\n");
        }
        List<int[]> pages = split(view, book);
        assertTrue(pages.size() > 3);
        int next = 0;
        for (int[] page : pages) {
            // Each page starts where the previous one ended, so there are no gaps or overlaps.
            assertEquals(next, page[0]);
            assertTrue(page[1] > page[0]);
            // A `StaticLayout` is rebuilt for just this page's range at 300 pixels wide, and its
            // height must not exceed the view's 400.
            StaticLayout layout = new StaticLayout(book, page[0], page[1], view.getPaint(), 300, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
            assertTrue(layout.getHeight() + " > 400", layout.getHeight() <= 400);
            next = page[1];
        }
        // The last page ending at the text length proves the pages cover the whole text.
        assertEquals(book.length(), next);
        // the same text in a larger font takes more pages; a short text is one page
        view.setTextSize(26);
        // The view is measured again after the size change, with the same 300 by 400 bounds.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        assertTrue(split(view, book).size() > pages.size());
        List<int[]> one = split(view, "A short page.");
        assertEquals(1, one.size());
        // "A short page." is 13 characters, so its single page runs from 0 to 13.
        assertEquals(13, one.get(0)[1]);
    }

    private static void assertPagesFit(TextView view, CharSequence text, List<int[]> pages) {
        int next = 0;
        for (int[] page : pages) {
            assertEquals(next, page[0]);
            StaticLayout layout = new StaticLayout(text, page[0], page[1], view.getPaint(), 300, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
            // only a page holding a picture taller than the view may run over
            assertTrue(layout.getHeight() + " > 400", layout.getHeight() <= 400 || text.subSequence(page[0], page[1]).toString().contains("\uFFFC"));
            next = page[1];
        }
        assertEquals(text.length(), next);
    }

    private static List<int[]> ranges(TextView view, CharSequence text) {
        List<int[]> pages = new ArrayList<>();
        // `getPages` returns pairs of start and end offsets, which are turned into the same form
        // `split` produces.
        for (Pair<Integer, Integer> range : new TextSplitter(view).getPages(text)) {
            pages.add(new int[]{range.first, range.second});
        }
        return pages;
    }

    @Test
    public void aSectionJustOverAPageItsLastPagesAndATallPictureFitTheView() throws Exception {
        TextView view = page(300, 400);
        StringBuilder book = new StringBuilder();
        for (int i = 1; i <= 12; i++) {
            book.append("Paragraph ").append(i).append(": a reed pen, some ink and a sheet of paper were enough to write a letter.\n");
            if (i == 7 || i == 12) { // 7: a few lines more than a page; 12: the last stretch is more than a page
                assertPagesFit(view, book, split(view, book));
                assertPagesFit(view, book, ranges(view, book));
            }
        }
        // a picture taller than the page has a page of its own, and the pages go on after it
        ColorDrawable picture = new ColorDrawable(Color.GRAY);
        // The picture is 600 pixels tall, taller than the 400-pixel view, so it cannot fit a page.
        picture.setBounds(0, 0, 100, 600);
        // The replacement character and a newline are inserted at offset 160, and the image span
        // covers only offsets 160 to 161.
        SpannableStringBuilder illustrated = new SpannableStringBuilder(book).insert(160, "\uFFFC\n");
        illustrated.setSpan(new ImageSpan(picture), 160, 161, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        List<List<int[]>> results = new ArrayList<>();
        // Splitting runs on its own thread, joined for at most 30 seconds, so a split that never
        // ends fails the test instead of hanging it.
        Thread splitting = new Thread(() -> {
            results.add(split(view, illustrated));
            results.add(ranges(view, illustrated));
        });
        // A daemon thread that is still running does not keep the JVM alive after the test fails.
        splitting.setDaemon(true);
        splitting.start();
        splitting.join(30000);
        assertFalse("the split does not end", splitting.isAlive());
        assertPagesFit(view, illustrated, results.get(0));
        assertPagesFit(view, illustrated, results.get(1));
    }

    @Test
    public void spreadsAndHighlightsUsePageOffsets() {
        // left to right: odd page on the left; right to left: even page on the left
        assertEquals(3, PageNumber.getLeftPageNumber(4, "en"));
        assertEquals(4, PageNumber.getRightPageNumber(3, "en"));
        assertEquals(4, PageNumber.getLeftPageNumber(3, "ar"));
        assertEquals(3, PageNumber.getRightPageNumber(4, "ar"));

        String text = "0123456789";
        // page 100..110: a highlight from before the page, one inside it, one after it, one running past its end
        assertSpan(HighlightHelper.highLightContent(text, 95, 103, 100, 110, 1), 0, 3);
        assertSpan(HighlightHelper.highLightContent(text, 104, 106, 100, 110, 1), 4, 6);
        // A highlight that starts at the page end, or ends before the page start, returns the very
        // same object with no span.
        assertSame(text, HighlightHelper.highLightContent(text, 110, 112, 100, 110, 1));
        assertSame(text, HighlightHelper.highLightContent(text, 90, 99, 100, 110, 1));
        assertSpan(HighlightHelper.highLightContent(text, 108, 125, 100, 110, 1), 8, 10);
    }

    private static void assertSpan(CharSequence text, int start, int end) {
        Spanned spanned = (Spanned) text;
        BackgroundColorSpan[] spans = spanned.getSpans(0, text.length(), BackgroundColorSpan.class);
        // Exactly one `BackgroundColorSpan` is expected, so a split or duplicated highlight also
        // fails.
        assertEquals(1, spans.length);
        assertEquals(start + ".." + end, spanned.getSpanStart(spans[0]) + ".." + spanned.getSpanEnd(spans[0]));
    }

    @Test
    public void tagsBecomeFootnoteLinksSmallBreaksAndVoiceOffsets() {
        Application app = RuntimeEnvironment.getApplication();
        // a footnote anchor becomes its note's tag; the note's text is the link's message
        Document anchor = TagBuilder.replaceTags("<p>Clay <a class=\"footnote\" name=\"notebody7\">(1)</a></p>");
        assertEquals("(1)", anchor.getElementsByTag("notebody7").text());
        assertTrue(anchor.getElementsByClass("footnote").isEmpty());

        // The holders are copied into a new `HashMap` so that the note and voice tags can be
        // added.
        Map<String, TagParent> tags = new HashMap<>(new TagBuilder(app).getHolders());
        tags.put("notebody7", new Tag("notebody7", null, "A fired tablet lasts."));
        tags.put("v5c9", new VoiceTag("v5c9", null));
        List<String> voice = new ArrayList<>();
        TagHandler handler = new TagHandler(app);
        handler.setTags(tags);
        // The listener records each voice tag's name with the text offset at which it opens or
        // closes.
        handler.setVoiceTagListener((tag, offset, opening) -> voice.add(tag.getTagName() + (opening ? " opens at " : " closes at ") + offset));
        Spanned text = (Spanned) Html.fromHtml("Before <v5c9>people knew ink</v5c9> they cut.<size><br/></size>Clay <notebody7>(1)</notebody7>", null, handler);

        assertEquals("Before people knew ink they cut.\nClay (1)", text.toString());
        // "Before " is 7 characters and "people knew ink" is 15, so the tag opens at 7 and closes
        // at 22.
        assertEquals(Arrays.asList("v5c9 opens at 7", "v5c9 closes at 22"), voice);
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Only the note tag becomes a link; the voice tag adds offsets but no clickable span.
        assertEquals(1, links.length);
        assertEquals("(1)", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        RelativeSizeSpan[] small = text.getSpans(0, text.length(), RelativeSizeSpan.class);
        assertEquals(1, small.length);
        assertEquals(0.3f, small[0].getSizeChange(), 0f);
        // The `size` tag around the line break shrinks just that newline to 0.3 of the text size.
        assertEquals("\n", text.subSequence(text.getSpanStart(small[0]), text.getSpanEnd(small[0])).toString());
    }

    @Test
    public void searchIgnoresMarksAndLetterFormsAndFindsOneHitAPage() {
        // `ContentView.init` runs before a `ContentView` is constructed.
        ContentView.init(RuntimeEnvironment.getApplication());
        ContentView view = new ContentView(1, Collections.emptyList(), page(300, 400), true);
        // The page map is cleared so that only the four pages added below are searched.
        view.getPages().clear();
        String[] texts = {"قرأ الكِتَابَ في المكتبة، ثم أعاد الكتاب", "لا شيء هنا", "مشى على الطريق", "بسم الله"};
        for (int i = 0; i < texts.length; i++) {
            Page p = new Page();
            p.setPageNumber(i + 1);
            p.setContentText(texts[i]);
            view.getPages().put(i + 1, p);
        }
        // The hits map each matching page number to the start and end offsets of its hit.
        Map<Integer, Pair<Integer, Integer>> hits = view.search("كتاب");
        // Page 1 holds the query both with marks and without, yet it yields one entry, so there is
        // at most one hit a page.
        assertEquals(Collections.singletonList(1), new ArrayList<>(hits.keySet()));
        // The hit's offsets index the page's original text, so the range lands inside the marked
        // word even though the query has no marks.
        assertEquals("الكِتَابَ".substring(2), texts[0].substring(hits.get(1).first, hits.get(1).second));
        assertEquals(Collections.singletonList(3), new ArrayList<>(view.search("علي").keySet())); // ى and ي
        assertEquals(Collections.singletonList(4), new ArrayList<>(view.search("بِسْمِ").keySet())); // marks in the query
        assertTrue(view.search("قلم").isEmpty());
        view.getPages().clear();
    }
}
