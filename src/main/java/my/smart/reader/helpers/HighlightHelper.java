/*
 * Creates, merges and renders text highlights and their notes for a page. Callers pass offsets
 * relative to the page, which become absolute by adding the page start. Stored highlights use
 * absolute offsets, and rendering converts back by subtracting the page start. setHighLight merges
 * a new range with stored ones and persists one combined record, handleHighLight and
 * highLightRange color a page's text, and checkNote places note icons beside the lines where noted
 * highlights begin.
 */
package my.smart.reader.helpers;

import android.app.AlertDialog;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import my.smart.reader.Callbacks.HighLightCallback;
import my.smart.reader.R;
import my.smart.reader.models.Highlight;
import my.smart.reader.models.Page;

public class HighlightHelper {

    public static void setHighLight(Page page, int startOffset, int endOffset, int color, String highlightTxt) {
        setHighLight(page, startOffset, endOffset, color, highlightTxt, "", false, null);
    }

    public static void setHighLight(Page page, int startOffset, int endOffset, int color, String highlightTxt, String note, boolean isEdited, HighLightCallback highLightCallback) {

        // Example: page start 1000 and offsets 10 to 25 give the absolute range 1010 to 1025.
        int absoluteHighLightStart = page.getStartOffset() + startOffset;
        int absoluteHighLightEnd = absoluteHighLightStart + (endOffset - startOffset);

        List<Highlight> highlights = Highlight.getAll(page.getBookId(), page.getContentType(),
                page.getContentId(), absoluteHighLightStart, absoluteHighLightEnd);

        // Each highlight returned for the range widens the new one, and all of them are deleted so
        // that one merged record replaces them. Example: a stored 1000 to 1015 merged with 1010 to
        // 1025 yields 1000 to 1025.
        if ((highlights != null) && (!highlights.isEmpty())) {
            for (Highlight highlight : highlights) {

                if (highlight.getStartOffset() < absoluteHighLightStart)
                    absoluteHighLightStart = highlight.getStartOffset();

                if (highlight.getEndOffset() > absoluteHighLightEnd)
                    absoluteHighLightEnd = highlight.getEndOffset();

                // Existing notes are appended only when the caller supplied a note and is not
                // editing; an edit keeps only the new note text.
                if (!note.isEmpty() && !isEdited && !TextUtils.isEmpty(highlight.getNote())) {
                    note += "\n" + highlight.getNote();
                }

            }

            Highlight.delete(highlights);


        }

        storeHighLight(absoluteHighLightStart < 0 ? 0 : absoluteHighLightStart, absoluteHighLightEnd,
                color, page.getBookId(), page.getContentType(),
                page.getContentId(), highlightTxt, note, highLightCallback);

    }

    public static void checkNote(ViewGroup noteContainer, TextView contentTxtView, Page lastPage) {

        if ((noteContainer == null) || (lastPage == null)) {
            return;
        }

        // Icons from the previous page are cleared first so that notes do not pile up across
        // calls.
        noteContainer.removeAllViews();
        noteContainer.setVisibility(View.VISIBLE);
        List<Highlight> highlights = Highlight.getAll(lastPage);
        if ((highlights != null) && (!highlights.isEmpty())) {
            for (Highlight highlight : highlights) {

                if (TextUtils.isEmpty(highlight.getNote())) {
                    continue;
                }

                // a note is shown for each highlight that covers the page start or begins inside the page

                if (highlight.getStartOffset() <= lastPage.getStartOffset() && highlight.getEndOffset() >= lastPage.getStartOffset()) {
                    addNote(noteContainer, contentTxtView, highlight.getNote(), 0);
                } else if (highlight.getStartOffset() > lastPage.getStartOffset() && lastPage.getEndOffset() > highlight.getStartOffset()) {
                    // Position inside the page text where the highlight begins, used to find the
                    // line for the icon.
                    int fakeStart = highlight.getStartOffset() - lastPage.getStartOffset();
                    addNote(noteContainer, contentTxtView, highlight.getNote(), fakeStart);
                }
            }
        }


    }

    public static CharSequence handleHighLight(CharSequence textContent, Page lastPage) {

        if (lastPage == null) {
            return textContent;
        }

        // Highlights are applied one by one, each call wrapping the previous result, so all spans
        // end up on the same text.
        List<Highlight> pageHighlights = Highlight.getAll(lastPage);
        CharSequence content = textContent;
        if ((pageHighlights != null) && (!pageHighlights.isEmpty())) {

            for (Highlight pageHighlight : pageHighlights) {

                content = highLightContent(content, pageHighlight.getStartOffset(),
                        pageHighlight.getEndOffset(), lastPage.getStartOffset(), lastPage.getEndOffset(),
                        pageHighlight.getColor());

            }
        }


        return content;
    }

    /**
     * Colors only the part of a highlight that falls in the page. A highlight covering the page
     * start is colored from 0, and one starting inside the page from its relative start.
     * Highlights ending before the page, or starting at or after its end, leave the text
     * unchanged.
     */
    public static CharSequence highLightContent(CharSequence content, int highLightStart, int highLightEnd, int contentStart, int contentEnd, int color) {

        CharSequence textContent = content;

        if (textContent != null) {

            if (highLightStart <= contentStart && highLightEnd >= contentStart) {
                // Example: a page starting at 500 with a highlight from 480 to 520 gives the span
                // 0 to 20.
                textContent = setColorSpan(textContent, 0, highLightEnd - contentStart, color);

            } else if (highLightStart > contentStart && contentEnd > highLightStart) {
                int fakeStart = highLightStart - contentStart;

                // Example: a page from 500 to 900 with a highlight from 650 to 700 gives the span
                // 150 to 200. An end past the text is clamped in setColorSpan.
                textContent = setColorSpan(textContent, fakeStart, fakeStart + (highLightEnd - highLightStart), color);
            }
        }

        return textContent;
    }

    /**
     * Stamps the record with the current time and signals the callback only after persisting it.
     */
    private static void storeHighLight(int startOffset, int endOffset, int color, int bookId, String contentType, int contentId, String highlightTxt, String note, HighLightCallback highLightCallback) {

        Highlight highlight = new Highlight();

        highlight.setBookId(bookId);
        highlight.setContentType(contentType);
        highlight.setContentId(contentId);
        highlight.setStartOffset(startOffset);
        highlight.setEndOffset(endOffset);
        highlight.setColor(color);
        highlight.setCreationDate(Calendar.getInstance().getTime());
        highlight.setHighlightedContent(highlightTxt);
        highlight.setNote(note);

        Highlight.persist(highlight);

        if (highLightCallback != null) {
            highLightCallback.done();
        }

    }

    /**
     * Places a clickable note icon, one text line high, with its top margin at the line holding
     * the given offset; the text view must already be laid out. Tapping the icon shows the note in
     * a cancelable dialog that uses the content's typeface.
     */
    private static void addNote(ViewGroup noteContainer, final TextView contentTxtView, final String note, int fakeStart) {
        Layout layout = contentTxtView.getLayout();
        int line = layout.getLineForOffset(fakeStart);
        layout.getLineStart(line);

        // Baseline plus the negative ascent gives the top of the line, which becomes the icon's
        // top margin.
        float baselinePos = contentTxtView.getLayout().getLineBaseline(line) + contentTxtView.getLayout().getLineAscent(line);

        ImageView noteImageView = new ImageView(noteContainer.getContext());
        noteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View noteDialogView = View.inflate(contentTxtView.getContext(), R.layout.pop_view, null);
                TextView noteContentDialogTxt = noteDialogView.findViewById(R.id.content);
                noteContentDialogTxt.setTypeface(contentTxtView.getTypeface());
                AlertDialog noteDialog = new AlertDialog.Builder(contentTxtView.getContext()).setView(noteDialogView).setCancelable(true).create();
                noteContentDialogTxt.setText(note);

                noteDialog.setCanceledOnTouchOutside(true);
                noteDialog.show();
            }
        });
        noteImageView.setImageResource(R.drawable.ic_tool_note);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, contentTxtView.getLineHeight()
        );

        params.setMargins(0, (int) (baselinePos), 0, 0);

        noteContainer.addView(noteImageView, params);
    }

    private static Spannable setColorSpan(CharSequence content, int start, int end, int color) {

        if (start < 0) {
            start = 0;
        }

        if (end > content.length()) {
            end = content.length();
        }

        // Copying into a new builder keeps earlier spans, including previous highlights, and
        // leaves the input unchanged.
        Spannable text = new SpannableStringBuilder(content, 0, content.length());
        BackgroundColorSpan span = new BackgroundColorSpan(color);

        // The inclusive flags make text inserted at either edge take the color too.
        text.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return text;
    }


    /**
     * Takes a range as an array: the first two entries are absolute start and end offsets and the
     * next three are page ids. The text is returned unchanged unless the page's id matches one of
     * those three ids.
     */
    public static CharSequence highLightRange(CharSequence contentTxt, int[] highlightRange, Page lastPage, int highlightColour) {

        if (lastPage == null || highlightRange == null
                || (!(lastPage.getId() == highlightRange[2]
                || lastPage.getId() == highlightRange[3]
                || lastPage.getId() == highlightRange[4]))) {
            return contentTxt;
        }
        return highLightContent(contentTxt, highlightRange[0], highlightRange[1], lastPage.getStartOffset(), lastPage.getEndOffset(), highlightColour);

    }
}
