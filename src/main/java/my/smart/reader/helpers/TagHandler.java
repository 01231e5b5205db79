/*
 * Turns custom tags met by Html.fromHtml into text spans. The fixed title tags become bold or
 * enlarged runs followed by a newline. Any tag found in the mTags map may add a typeface, a
 * clickable popup, centring, a smaller size or a voice callback. On an opening tag a zero-length
 * SPAN_MARK_MARK marker is set at the current end of the output; on the closing tag
 * getStartOfLastSpan finds and removes the latest matching marker, and the real span is set from
 * its position to the current end. Typeface markers also carry a tag type in the top byte of their
 * flags, so a closing tag pairs only with a marker of the same type.
 */
package my.smart.reader.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import my.smart.reader.R;
import my.smart.reader.models.TagParent;

import org.xml.sax.XMLReader;

public class TagHandler implements Html.TagHandler{
    private static final String TAG = TagHandler.class.getName();
    /**
     * Tag types stored from bit 24 up in a marker's span flags. Markers without type bits read as
     * ANY_TAG (zero), so title, click, center and size markers are all looked up with it, told
     * apart by span class.
     */
    private final static short ANY_TAG = 0;
    private final static short SYMBOL_TAG = 1;
    private final static short AYA_TAG = 2;
    private final static short HADITH_TAG = 3;
    /**
     * Loaded once in the constructor and set on runs of Arabic-Indic digits inside aya tags.
     */
    private final Typeface verseNumbersTypeface;
    /**
     * Null until setVoiceTagListener is called; while it is null, voice tags are skipped.
     */
    private VoiceTagListener voiceTagListener;
    Context context;

    /**
     * Read only when a popup opens, to copy its typeface, so setContentView must have been called
     * before any click.
     */
    TextView tvContent;
    /**
     * Maps a tag name to its settings. While it is null or empty, handleTag stops after the title
     * tags.
     */
    public Map<String, ? extends TagParent> mTags = null;

    public TagHandler(Context baseContext) {
        this.context = baseContext;
        // Typeface.createFromAsset throws here if the font is not in the assets.
        verseNumbersTypeface = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/UthmanTN1Ver10.otf");
    }

    /**
     * The map is kept by reference, not copied; lookups use the tag name exactly as handleTag
     * receives it.
     */
    public void setTags(Map<String, ? extends TagParent> tags) {
        this.mTags = tags;
        Log.d("TagHandler", "voice>tag>  voiceListener: "+(voiceTagListener!=null)+"<<<");
    }

    public void setContentView(TextView contentView) {
        this.tvContent = contentView;
    }

    @Override
    public void handleTag(final boolean opening, final String tag, final Editable output, final XMLReader xmlReader) {

        // end each matn block with a line break
        if (!opening && tag.equals("matn")){
            // Appended before the map lookup, so if matn is also in mTags, its closing spans end
            // after this newline.
            output.append("\n");
        }

        // Closing sets the size span and then the bold span, each from its own marker to the
        // current end, and only then appends the newline, so the newline falls outside both.
        // Example: opened at 10 with 8 characters inside, both spans cover 10..18 and the newline
        // sits at 18.
        if (tag.equals("title2")) {
            applySpan(opening, output, new RelativeSizeSpan(1.25f));
            applySpan(opening, output, new StyleSpan(Typeface.BOLD));
            if (!opening){
                output.append("\n");
            }
        }

        // Same as title2 with a smaller scale.
        if (tag.equals("title3")) {
            applySpan(opening, output, new RelativeSizeSpan(1.2f));
            applySpan(opening, output, new StyleSpan(Typeface.BOLD));
            if (!opening){
                output.append("\n");
            }
        }

        // title4 and title5 are bold only, with no size change.
        if (tag.equals("title4")) {
            applySpan(opening, output, new StyleSpan(Typeface.BOLD));
            if (!opening){
                output.append("\n");
            }
        }

        if (tag.equals("title5")) {
            applySpan(opening, output, new StyleSpan(Typeface.BOLD));
            if (!opening){
                output.append("\n");
            }
        }

        if (this.mTags == null || this.mTags.isEmpty())
            return;

        // The lookup uses the tag name as received, so its case must match the map's keys.
        final TagParent tagObj = this.mTags.get(tag);
        if (tagObj == null)
            return; // nothing to do


        // A voice tag is a name such as v2:15 after lowercasing: v, digits, one non-digit, then
        // digits. The listener gets the output length, which is the character offset where the tag
        // opens or closes, and is called on both edges.
        if (tag.toLowerCase().matches("v\\d+\\D\\d+") && voiceTagListener != null){
            voiceTagListener.onVoiceTag(tagObj, output.length(), opening);
        }

        if (opening) {

            if (tagObj.getFontFace() != null) {
                Log.d("THdr", "open tag name:" + tagObj.getTagName() + "->");
                // the tag type is kept in the top byte of the span flags
                int value = Spannable.SPAN_MARK_MARK;
                // The three names are distinct, so at most one type is or-ed in, and other font
                // tags keep type 0. Example: aya gives 0x11 | (2 << 24).
                if ("symbol".equalsIgnoreCase(tagObj.getTagName())) {
                    value |= (SYMBOL_TAG << 24);
                }
                if ("aya".equalsIgnoreCase(tagObj.getTagName())) {
                    value |= (AYA_TAG << 24);
                }
                if ("kfgqpc1".equalsIgnoreCase(tagObj.getTagName())) {
                    value |= (HADITH_TAG << 24);
                }
                // Zero-length marker; endTypeface removes it when the tag closes.
                output.setSpan(new TypefaceSpan(tagObj.getFontFace()), output.length(), output.length(), value);
            }

            // This opening span is only a marker: its onClick just logs, and it is removed at the
            // closing tag, where the span that shows the popup takes its place.
            if (!TextUtils.isEmpty(tagObj.getClickableMessage())) {
                output.setSpan(new ClickableSpan() {

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.BLUE);
                    }

                    @Override
                    public void onClick(View widget) {
                        Log.i(TAG, "clickableSpam: " + tagObj.getClickableMessage());
                    }

                }, output.length(), output.length(), Spanned.SPAN_MARK_MARK);
            }
            // Center and size set plain type-0 markers of their own span classes, which are paired
            // by class at close.
            if (tagObj.getTagName().equalsIgnoreCase("center")) {
                output.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), output.length(), output.length(), Spannable.SPAN_MARK_MARK);
            }
            if (tagObj.getTagName().equalsIgnoreCase("size")) {
                output.setSpan(new RelativeSizeSpan(0.5f), output.length(), output.length(), Spanned.SPAN_MARK_MARK);
            }
        } else {
            if (tagObj.getFontFace() != null) {
                Log.d("THdr", "close tag name:" + tagObj.getTagName());
                // This must yield the same type as the bits set on opening, or endTypeface finds no
                // marker and the font is not applied.
                final short tagType = !"symbol".equalsIgnoreCase(tagObj.getTagName()) ? ("aya".equals(tagObj.getTagName().toLowerCase()) ? AYA_TAG : ("kfgqpc1".equalsIgnoreCase(tagObj.getTagName()) ? HADITH_TAG : ANY_TAG)) : SYMBOL_TAG;

                endTypeface(output, tagObj.getFontFace(), tagType);
                Log.d("THdr", "<---");
            }

            if (!TextUtils.isEmpty(tagObj.getClickableMessage())) {

                // Replaces the marker with a span whose click shows the clickable message in a
                // cancelable dialog, the message itself parsed as HTML.
                end(output, ClickableSpan.class, new ClickableSpan() {

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.BLUE);
                    }

                    @Override
                    public void onClick(View widget) {
                        Log.i(TAG, "clickableSpam: " + tagObj.getClickableMessage());

                        View popupView = View.inflate(context, R.layout.pop_view, null);
                        TextView content = popupView.findViewById(R.id.content);
                        // Needs tvContent from setContentView.
                        content.setTypeface(tvContent.getTypeface());
                        AlertDialog dialog = new AlertDialog.Builder(widget.getContext()).setView(popupView).setCancelable(true).create();
                        // Passing this same handler lets tags inside the message get the same
                        // spans and voice callbacks.
                        content.setText(Html.fromHtml(tagObj.getClickableMessage(), null, TagHandler.this));
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    }

                }, false);
            }

            if (tagObj.getTagName().equalsIgnoreCase("center")) {
                end(output, AlignmentSpan.Standard.class, new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), false);
            }
            // The search is by class and type 0, the same pair the title tags' size markers use,
            // so it takes whichever RelativeSizeSpan marker was set last.
            if (tagObj.getTagName().equalsIgnoreCase("size")) {
                end(output, RelativeSizeSpan.class, new RelativeSizeSpan(0.3f), false);
            }
        }
    }

    /**
     * Opening sets the given span itself as a zero-length marker. Closing removes the latest
     * marker of the same class and sets the new span over the range. Nothing is set when the range
     * is empty (start equals the current length) or no marker exists (-1).
     */
    private void applySpan(boolean opening, Editable output, Object span) {
        if (opening) {
            output.setSpan(span, output.length(), output.length(), Spanned.SPAN_MARK_MARK);
        } else {
            int start = getStartOfLastSpan(output, span.getClass(), ANY_TAG);

            int where = output.length();
            if (start < where && start > -1){
                output.setSpan(span, start, where, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Same pairing as applySpan, but the span set is repl. With joinToTop a newline is appended
     * and included in the span; every call here passes false, so the span ends at the current
     * length.
     */
    private void end(Editable text, Class kind, Object repl, boolean joinToTop) {
        int where = 0;

        int start = getStartOfLastSpan(text, kind, ANY_TAG);
        int len = text.length();

        if (start < len && start > -1) {
            if (joinToTop) {
                text.append("\n");
                where = len + 1;
            }
            else{
                where = len;
            }

            text.setSpan(repl, start, where, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Pairs with the latest TypefaceSpan marker of the same tagType and sets a repl span over the
     * enclosed text, with a span priority chosen by type.
     */
    private void endTypeface(Editable text, Typeface repl, short tagType) {
        int start = getStartOfLastSpan(text, TypefaceSpan.class, tagType);

        int end = text.length();
        if (start < end && start != -1) {
            int flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

            // For aya, each run of Arabic-Indic digits in the range gets its own
            // verseNumbersTypeface span at priority 20, and the whole range gets priority 30; a
            // higher priority places a span earlier in getSpans order.
            if (tagType == AYA_TAG) {
                Log.d("THdr", "<< AYA_TAG >>");
                Pattern p = Pattern.compile("[\\u0660-\\u0669]+");
                String ln = text.toString().substring(start, end);
                Matcher m = p.matcher(ln);
                Log.d(TAG, "match,[" + start + "-" + end + "] ln:" + ln);
                int prevPositionMatched = start;
                for (int i = 0; m.find(); i++) {
                    String number = m.group(0);
                    // The match's own position in the range, so a repeated number or one at the
                    // very start of the range gets the typeface too.
                    int at = m.start() + start;

                    Log.d(TAG, i + "- match: number:" + number + ", at :" + at + "\n");
                    // Example: start 10 and a two-digit run at index 4 of ln give at 14 and a span
                    // over 14..16. Matches come in increasing order, so prevPositionMatched only
                    // moves forward.
                    if (prevPositionMatched <= at && at < end) {
                        Log.d(TAG, "- match: at:" + at + ", (at + number.length()): " + (at + number.length()) + "<" + " - setSpan (verse number)");
                        text.setSpan(new TypefaceSpan(verseNumbersTypeface), at, at + number.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE | (20 << Spanned.SPAN_PRIORITY_SHIFT));
                        prevPositionMatched = at + number.length();
                    }
                }
                flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE | (30 << Spanned.SPAN_PRIORITY_SHIFT);
            } else if (tagType == SYMBOL_TAG) {
                Log.d("THdr", "<< SYMBOL_TAG >>");
                // Symbol ranges get priority 20. Type 0 keeps plain EXCLUSIVE_EXCLUSIVE with no
                // priority.
                flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE | (20 << Spanned.SPAN_PRIORITY_SHIFT);
            } else if (tagType == HADITH_TAG) {
                Log.d("THdr", "<< HADITH_TAG >>");
                flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE | (30 << Spanned.SPAN_PRIORITY_SHIFT);
            }
            Log.d("THdr", "apply span to: " + start + ", len: " + end);
            text.setSpan(new TypefaceSpan(repl), start, end, flags);
        }
    }

    /**
     * Walks the spans of the given class from last to first and takes the first marker whose low
     * 24 flag bits are SPAN_MARK_MARK and whose top byte equals tagValue, so nested tags of one
     * kind pair innermost first. The marker is removed and its start returned; -1 means no marker
     * matched, which includes having no spans at all.
     */
    private int getStartOfLastSpan(Editable text, Class kind, int tagValue) {
        int start = -1;
        Object[] spans = text.getSpans(0, text.length(), kind);

        if (spans.length == 0)
            return start;

        for (int i = spans.length; i > 0; i--) {
            Object span = spans[i - 1];
            //test if the tag pushed
            int flags = text.getSpanFlags(span);
            // Example: flags 0x02000011 give type 2 and leave 0x11 (SPAN_MARK_MARK) in the low
            // bits.
            int tagValueOfPushedOne = flags >>> 24;
            flags = flags & 0x00ffffff;

            // Only markers carry exactly SPAN_MARK_MARK in the low 24 bits (a zero-length
            // EXCLUSIVE_EXCLUSIVE marker would be refused); real spans do not match.
            if (flags == Spanned.SPAN_MARK_MARK && tagValueOfPushedOne == tagValue) {
                // start from here
                start = text.getSpanStart(span);
                Log.d("THdr", "matched tagValue: " + tagValueOfPushedOne + ", at: " + start);
                // remove the tag because it no longer useful
                text.removeSpan(span);
                break;
            }
        }

        return start;
    }

    /**
     * May be set after setTags; handleTag reads the listener on each call.
     */
    public void setVoiceTagListener(VoiceTagListener voiceTagListener) {
        this.voiceTagListener = voiceTagListener;
    }
}
