/*
 * Splits spanned text into ranges that each fit the TextView's visible height. The whole text is
 * laid out once at the view's text width and then walked in blocks of calculateAvailableLines
 * lines. Each block is laid out alone and trimmed a line at a time while it is taller than the
 * view's measured height, and the rest goes through fitLastPage. splitContent reports each range
 * to a PageSplitterCallback as it is found, while getPages collects the same ranges in a list;
 * both read the view's size, so the view must already be laid out and measured.
 */
package my.smart.reader.helpers;

import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.TextView;

import java.util.LinkedList;

public class TextSplitter {

    /**
     * Shared StaticLayout settings (buffer start, no extra line spacing, font padding included),
     * used for the full layout and for each measured slice alike.
     */
    private static final int BUF_START = 0;
    private static final float SPACING_MULT = 1;
    private static final float SPACING_ADD = 0;
    private static final boolean INCLUDE_PAD = true;
    private TextView tvTextView;

    public TextSplitter(TextView tvContent) {
        this.tvTextView = tvContent;
    }

    public LinkedList<Pair<Integer,Integer>> getPages(CharSequence spannedContent) {

        // The page width is read from the view at call time.
        StaticLayout staticLayout = calculateLayout(tvTextView.getPaint(), spannedContent, calculatePageWidth(tvTextView));

        return calculatePages(staticLayout,spannedContent
                ,calculateAvailableLines(tvTextView)
                ,calculateLinesCount(staticLayout));
    }

    public void splitContent(CharSequence spannedContent, int previousPartLength, PageSplitterCallback callback) {

        StaticLayout staticLayout = calculateLayout(tvTextView.getPaint(), spannedContent, calculatePageWidth(tvTextView));

        // Lines per block. Example: a measured height of 1000 and a line height of 50 give 1000/50
        // + 5 = 25.
        int lines = calculateAvailableLines(tvTextView);
        // The layout's line count minus two; zero or less sends everything as one page.
        int contentLines = calculateLinesCount(staticLayout);

        int contentStart = 0;
        int partLength = spannedContent.length();

        String content = spannedContent.toString();
        Log.d("TAG", "splitContent> textViewLines: "+lines+", contentLines:"+contentLines+", previousPartLength: "+previousPartLength+
                ", partLength:"+partLength+", line1:"+content.substring(0, staticLayout.getLineEnd(0))
                );

        if (contentLines > 0) {
            for(int i = 0; i < contentLines; ){

                if (contentLines - i > lines){
                    int start = staticLayout.getLineStart(i);
                    i += lines;
                    // end is the first character of line i, so the page holds lines from start up
                    // to i-1.
                    int end = staticLayout.getLineStart(i);
                    int measureTextHeight = measureTextHeight(tvTextView, spannedContent, start, end, calculatePageWidth(tvTextView));

                    // Shrink this till it fits on the page; a single line taller than the page stays
                    // a page of its own
                    while(measureTextHeight > tvTextView.getMeasuredHeight() && staticLayout.getLineStart(i - 1) > start) {
                        // Each step drops the block's last line and measures again; the next block
                        // starts from the reduced i.
                        --i;
                        end = staticLayout.getLineStart(i);
                        measureTextHeight = measureTextHeight(tvTextView, spannedContent, start, end, calculatePageWidth(tvTextView));
                    }

                    // Skips an empty range.
                    if (start < end){
                        callback.pageSplit(spannedContent, start, end, previousPartLength);
                    }
                }else{
                    int start = staticLayout.getLineStart(i);
                    // fitLastPage may stop short of the end; whatever is left goes out as one more
                    // page without being measured.
                    int end = fitLastPage(staticLayout, spannedContent, start, contentLines);

                    callback.pageSplit(spannedContent, start, end, previousPartLength);

                    if (end < spannedContent.length()){
                        callback.pageSplit(spannedContent, end, spannedContent.length(), previousPartLength);
                    }

                    break;
                }
            }
        } else {
            // Content of fewer than three lines is sent whole as one page.
            callback.pageSplit(spannedContent, contentStart, partLength, previousPartLength);
        }
    }

    /**
     * The end of the last page from start: the content's end, or, while that is too tall for the
     * view, the start of one line fewer.
     */
    private int fitLastPage(StaticLayout staticLayout, CharSequence spannedContent, int start, int contentLines) {
        int end = spannedContent.length();

        int measureTextHeight = measureTextHeight(tvTextView, spannedContent, start, end, calculatePageWidth(tvTextView));
        // Shrink this till it fits on the page
        while(measureTextHeight > tvTextView.getMeasuredHeight()) {
            // Each step moves end back to an earlier line start, and the loop exits once the slice
            // fits.
            --contentLines;
            end = staticLayout.getLineStart(contentLines);
            measureTextHeight = measureTextHeight(tvTextView, spannedContent, start, end, calculatePageWidth(tvTextView));
        }
        return end;
    }

    /**
     * The handler adds its spans while the HTML is parsed; no image getter is passed.
     */
    public CharSequence getSpannedContent(String partText, TagHandler tagHandler) {
        return Html.fromHtml(partText, null, tagHandler);
    }

    /**
     * Ellipsized at the end, with the ellipsize width equal to the page width.
     */
    private StaticLayout calculateLayout(TextPaint textPaint, CharSequence spannedContent, int pageWidth) {
        return new StaticLayout(spannedContent, BUF_START, spannedContent.length(),
                textPaint, pageWidth, Layout.Alignment.ALIGN_NORMAL, SPACING_MULT, SPACING_ADD, INCLUDE_PAD,
                TextUtils.TruncateAt.END, pageWidth);
    }

    private int calculatePageWidth(TextView tvContent) {
        // Width inside the compound paddings, from the view's current left and right, which are
        // both zero before layout.
        return tvContent.getRight() - tvContent.getLeft() - tvContent.getCompoundPaddingLeft() - tvContent.getCompoundPaddingRight();
    }

    private int calculateAvailableLines(TextView tvContent) {
        int pageHeight = tvContent.getMeasuredHeight();
        int lineHeight = tvContent.getLineHeight();
        return pageHeight/lineHeight + 5;
    }

    private int calculateLinesCount(StaticLayout staticLayout) {
        return staticLayout.getLineCount()-2;
    }

    /**
     * This method is used to measure the height of the text
     * @param textView
     */
    private int measureTextHeight(TextView textView, CharSequence spannedContent, int contentStart, int contentEnd, int pageWidth) {

        // Lays out only the contentStart..contentEnd slice with the same settings as the full
        // layout, so its height in pixels can be set against the view's measured height.
        StaticLayout staticLayout = new StaticLayout(spannedContent, contentStart,
                contentEnd, textView.getPaint(), pageWidth, Layout.Alignment.ALIGN_NORMAL, SPACING_MULT,
                SPACING_ADD, INCLUDE_PAD, TextUtils.TruncateAt.END, pageWidth );
        return staticLayout.getHeight();
    }

    /**
     * Same split as splitContent, but the ranges are returned instead.
     */
    private LinkedList<Pair<Integer, Integer>> calculatePages(StaticLayout staticLayout, CharSequence spannedContent, int pageLinesCount, int textLinesCount) {
        LinkedList<Pair<Integer, Integer>> pages = new LinkedList<>();
        int contentLines = textLinesCount;

        if (contentLines > 0) {
            for(int i = 0; i < contentLines; ){

                if (contentLines - i > pageLinesCount){
                    int start = staticLayout.getLineStart(i);
                    i += pageLinesCount;
                    int end = staticLayout.getLineStart(i);

                    int measureTextHeight = measureTextHeight(tvTextView, spannedContent, start, end, calculatePageWidth(tvTextView));

                    // Shrink this till it fits on the page; a single line taller than the page stays
                    // a page of its own
                    while(measureTextHeight > tvTextView.getMeasuredHeight() && staticLayout.getLineStart(i - 1) > start) {
                        --i;
                        end = staticLayout.getLineStart(i);
                        measureTextHeight = measureTextHeight(tvTextView, spannedContent, start, end, calculatePageWidth(tvTextView));
                    }

                    if (start < end){
                        pages.add(new Pair<>(start, end));
                    }
                }else{
                    int start = staticLayout.getLineStart(i);
                    int end = fitLastPage(staticLayout, spannedContent, start, contentLines);

                    pages.add(new Pair<>(start, end));

                    if (end < spannedContent.length()){
                        pages.add(new Pair<>(end, spannedContent.length()));
                    }

                    return pages;
                }
            }
        }else{
            // The whole content as one page, as in splitContent.
            pages.add(new Pair<>(0, spannedContent.length()));
            return pages;
        }
        return pages;
    }

    /**
     * Receives the whole content with each page range; splitContent passes previousPartLength
     * through unchanged.
     */
    public interface PageSplitterCallback {
        void pageSplit(CharSequence spannedContent, int start, int end, int previousPartLength);
    }

}
