/*
 * Works as a floating toolbar over a reader's text selection. It turns the selected range into
 * actions: copying, sharing to several targets, coloured highlights or a note, deleting a
 * highlight, and starting audio at the selection. The owner must inject the content view,
 * highlight handler, book name and, optionally, a player listener through the setters before any
 * action runs, because every action reads the selection start and end from that content view.
 * Selected text goes through a symbol-expansion step, using one of three ordered maps that replace
 * joiner-prefixed glyphs, and is then NFKD-normalized. The overridden setVisibility keeps the
 * share and highlight groups in step with the toolbar's own visibility.
 */
package com.evvavik.alqalam.ui.widgets;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.utils.ShareContent;
import com.evvavik.alqalam.business.utils.Utils;
import com.evvavik.alqalam.ui.modules.activities.reader.readerUtils.ReaderHelper;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.HighlightHandler;

import java.text.Normalizer;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import nl.v.FrameLayout;
import nl.v.LinearLayout;
import nl.v.RelativeLayout;
import nl.v.TextView;

/**
 * The action handlers are protected and have no callers inside this class. Most of them end by
 * calling mHighlightHandler.finishActionMode(), so every one of them needs mHighlightHandler to be
 * set first.
 */
public class SelectionTool extends FrameLayout {


    /**
     * Source of every selection: actions read getSelectionStart and getSelectionEnd here, and the
     * text between them. It is assigned only through setContentView.
     */
    TextView mContent;
    /**
     * The share and highlight groups are switched so that at most one of them is visible, through
     * showShare, showHighLight and hideAll.
     */
    LinearLayout mShareGroup;
    RelativeLayout mPlayButton;
    ImageView highlightIcon;
    RelativeLayout mHighLightGroup;
    HighlightHandler mHighlightHandler;
    /**
     * Formatted into every share title and label. If it is never set, String.format prints it as
     * "null".
     */
    private String bookName;


    // Symbol glyphs in the book font are prefixed with a zero-width joiner; keys are regexes
    // that expand each symbol back to its full text.
    Map<String, String> mSymbols = new LinkedHashMap<String, String>() {{
        // Keys reach String.replaceAll as regexes, which is why metacharacter glyphs such as the
        // dot, brackets, braces and backslash appear escaped. Values are replacement strings, so a
        // $ or backslash added to a value would be read as a group reference or escape.
        put("\u200dص", " صلى الله عليه و آله و سلم ");
        put("\u200d\"", " رضي الله عنه ");
        put("\u200d,", " حمدا لله على السلامة ");
        put("\u200d\\.", " تحية طيبة و بعد ");
        put("\u200d/", " رحمه الله ");
        put("\u200d:", " رحمه الله ");
        put("\u200d<", " صلى الله عليه و سلم ");
        put("\u200d>", " صلى الله عليه و سلم ");
        put("\u200d\\[", " تمت ");
        put("\u200d\\\\", " محمد رسول الله ");
        put("\u200d]", " تم بحمد الله ");
        put("\u200d\\{", " مع خالص الشكر ");
        put("\u200d\\}", " بارك الله فيكم ");
        put("\u200d~", " مع أطيب التمنيات ");
        put("\u200d\u00a2", " بالتوفيق ");
        put("\u200d\u00a3", " مع تحياتي ");
        put("\u200d\u00a5", " ولكم جزيل الشكر ");
        put("\u200d\u00a7", " مع أرق التحيات ");
        put("\u200d\u00a9", " مرحبا بكم ");
        put("\u200d\u00d7", " عليه السلام ");
        put("\u200d\u00f7", " عليه السلام ");
        put("\u200d\u060c", " الله ");
        put("\u200d\u061b", " عليه السلام ");
        put("\u200d\u061f", " السلام عليكم و رحمة الله ");
        put("\u200dء", " بسم الله الرحمن الرحيم ");
        put("\u200dآ", " سدد الله خطاكم ");
        put("\u200dأ", " جل جلاله ");
        put("\u200dؤ", " بسم الله الرحمن الرحيم ");
        put("\u200dإ", " عليهما السلام ");
        put("\u200dئ", " قرآن كريم ");
        put("\u200dا", " رضي الله عنه ");
        put("\u200dب", " رضي الله عنهما ");
        put("\u200dة", " فهرس ");
        put("\u200dت", "رضي الله عنه ");
        put("\u200dث", " صلى الله عليه و سلم ");
        put("\u200dج", " صلى الله عليه و سلم ");
        put("\u200dح", " صلى الله عليه و سلم ");
        put("\u200dخ", " صلى الله عليه و سلم ");
        put("\u200dد", " صلى الله عليه وسلم ");
        put("\u200dر", " بسم الله الرحمن الرحيم ");
        put("\u200dز", " تمهيد ");
        put("\u200dس", " رضي الله عنه ");
        put("\u200dش", " رضي الله عنهم ");
        // This key repeats the first entry. A LinkedHashMap put on an existing key replaces the
        // value but keeps the key's original position in iteration order.
        put("\u200dص", " صلى الله عليه و آله و سلم ");
        put("\u200dض", " صلى الله عليه و آله و سلم ");
        put("\u200dط", " رضي الله عنه ");
        put("\u200dظ", " مقدمة ");
        put("\u200dع", " صلى الله عليه و سلم ");
        put("\u200dغ", " صلى الله عليه و سلم ");
        put("\u200d\u0640", " سبحانه و تعالى ");
        put("\u200dف", " صلى الله عليه و سلم ");
        put("\u200dق", " صلى الله عليه و سلم ");
        put("\u200dك", " رضي الله عنها ");
        put("\u200dل", " رضي الله عنها ");
        put("\u200dم", " رضي الله عنهما ");
        put("\u200dن", " رضي الله عنهم ");
        put("\u200dه", " صلى الله عليه و سلم ");
        put("\u200dو", " تمهيد ");
        put("\u200dى", " المحتويات ");
        put("\u200dي", " رضي الله عنهم ");
        put("\u200d\u2018", " عليها السلام ");
        put("\u200d\u2020", " عليهم السلام ");
        put("\u200d\u2021", " عليهم السلام ");
        put("\u200d\ufdf2", " لله ");
        put("\u200d\ufef5", " و الله يحفظكم و يرعاكم ");
        put("\u200d\ufef7", " عز و جل ");
        put("\u200d\ufef9", " عليهم السلام ");
        put("\u200d\ufefb", " بسم الله الرحمن الرحيم ");
    }};

    /**
     * Has the same keys in the same order as mSymbols, with English values. Only
     * getTextSelectionforShare reads it, when the selected language code is "en".
     */
    Map<String, String> mSymbolsEn = new LinkedHashMap<String, String>() {{
        put("\u200dص", " All prayers and blessings of Allah be upon prophet Muhammad and his family ");
        put("\u200d\"", " May Allah be pleased with him ");
        put("\u200d,", " All Praises of Allah for safety ");
        put("\u200d\\.", " Good greetings, then either after ");
        put("\u200d/", " May Allah have mercy on him ");
        put("\u200d:", " May Allah have mercy on him ");
        put("\u200d<", " All Prayers and Blessings of Allah be upon him ");
        put("\u200d>", " All Prayers and Blessings of Allah be upon him ");
        put("\u200d\\[", " Done");
        put("\u200d\\\\", " Muhammad, The messenger of Allah ");
        put("\u200d]", " It is finished, praise be to God ");
        put("\u200d\\{", " Sincerely ");
        put("\u200d\\}", " May Allah bless you ");
        put("\u200d~", " Best wishes ");
        put("\u200d\u00a2", " Good luck ");
        put("\u200d\u00a3", " With my regards ");
        put("\u200d\u00a5", " Thank you very much ");
        put("\u200d\u00a7", " With Kind Regards ");
        put("\u200d\u00a9", " Welcome ");
        put("\u200d\u00d7", " Peace be upon him ");
        put("\u200d\u00f7", " Peace be upon him ");
        put("\u200d\u060c", " Allah ");
        put("\u200d\u061b", " Peace be upon him ");
        put("\u200d\u061f", " Peace and mercy from Allah be upon you ");
        put("\u200dء", " In the name of of Allah, the most beneficent, the most merciful ");
        put("\u200dآ", " May Allah lead your steps on the right path ");
        put("\u200dأ", " Allah, his majesty was glorified!");
        put("\u200dؤ", " In the name of of Allah, the most beneficent, the most merciful ");
        put("\u200dإ", " Peace be upon them ");
        put("\u200dئ", "The Holy Quran ");
        put("\u200dا", " May Allah be pleased with him ");
        put("\u200dب", "Allah, be pleased with both of them ");
        put("\u200dة", " Index");
        put("\u200dت", " May Allah be pleased with him");
        put("\u200dث", " All Prayers and Blessings of Allah be upon him ");
        put("\u200dج", " All Prayers and Blessings of Allah be upon him ");
        put("\u200dح", " All Prayers and Blessings of Allah be upon him ");
        put("\u200dخ", " All Prayers and Blessings of Allah be upon him ");
        put("\u200dد", " All Prayers and Blessings of Allah be upon him ");
        put("\u200dر", " In the name of of Allah, the most beneficent, the most merciful ");
        put("\u200dز", " Preface");
        put("\u200dس", " May Allah be pleased with him ");
        put("\u200dش", " Allah, be pleased with them ");
        // A repeated key, handled as in mSymbols: the value is replaced and the position is kept.
        put("\u200dص", " All prayers and blessings of Allah be upon prophet Muhammad and his family ");
        put("\u200dض", " All prayers and blessings of Allah be upon prophet Muhammad and his family ");
        put("\u200dط", " May Allah be pleased with him ");
        put("\u200dظ", " Introduction ");
        put("\u200dع", " All Prayers and Blessings of Allah be upon him ");
        put("\u200dغ", " All Prayers and Blessings of Allah be upon him ");
        put("\u200d\u0640", " Almighty ");
        put("\u200dف", " All Prayers and Blessings of Allah be upon him ");
        put("\u200dق", " All Prayers and Blessings of Allah be upon him ");
        put("\u200dك", "May Allah be pleased with her ");
        put("\u200dل", " May Allah be pleased with her ");
        put("\u200dم", " Allah, be pleased with both of them");
        put("\u200dن", " Allah, be pleased with them ");
        put("\u200dه", "All Prayers and Blessings of Allah be upon him ");
        put("\u200dو", " Preface ");
        put("\u200dى", " Contents ");
        put("\u200dي", " Allah, be pleased with them ");
        put("\u200d\u2018", " Peace be upon her ");
        put("\u200d\u2020", " Peace be upon them ");
        put("\u200d\u2021", " Peace be upon them ");
        put("\u200d\ufdf2", " for Allah's sake");
        put("\u200d\ufef5", " May Allah preserve and take care of you ");
        put("\u200d\ufef7", " Allah, the Almighty ");
        put("\u200d\ufef9", " Peace be upon them ");
        put("\u200d\ufefb", " In the name of of Allah, the most beneficent, the most merciful ");
    }};
    /**
     * French counterpart, read only by getTextSelectionforShare when the language code is "fr".
     */
    Map<String, String> mSymbolsFr = new LinkedHashMap<String, String>() {{
        put("\u200dص", " Toutes les prières et les bénédictions d'Allah soient sur le prophète Muhammad et sa famille ");
        put("\u200d\"", " Qu'Allah soit satisfait de lui ");
        put("\u200d,", " Toutes les louanges d'Allah pour la sécurité ");
        put("\u200d\\.", " Bonnes salutations, alors après ");
        put("\u200d/", " Puisse Allah lui accorder Sa miséricorde ");
        put("\u200d:", " Puisse Allah lui accorder Sa miséricorde ");
        put("\u200d<", " Que les prières et les bénédictions d\u2019Allah soient sur lui ");
        put("\u200d>", " Que les prières et les bénédictions d\u2019Allah soient sur lui ");
        put("\u200d\\[", " Terminé");
        put("\u200d\\\\", " Muhammad, le messager d'Allah ");
        put("\u200d]", " C\u2019est fini, louange soit à Allah ");
        put("\u200d\\{", " remerciements sincères ");
        put("\u200d\\}", " Qu'Allah te bénisse ");
        put("\u200d~", " Avec mes meilleurs vœux ");
        put("\u200d\u00a2", " Bonne chance ");
        put("\u200d\u00a3", " Avec mes salutations ");
        put("\u200d\u00a5", " Merci beaucoup ");
        put("\u200d\u00a7", " Cordialement ");
        put("\u200d\u00a9", " Bienvenu/Bienvenue ");
        put("\u200d\u00d7", " La paix soit sur lui ");
        put("\u200d\u00f7", " La paix soit sur lui ");
        put("\u200d\u060c", " Allah");
        put("\u200d\u061b", " La paix soit sur lui ");
        put("\u200d\u061f", " La paix et la miséricorde d'Allah soient sur vous ");
        put("\u200dء", " Au nom d'Allah, le plus généreux, le plus miséricordieux ");
        put("\u200dآ", " Qu'Allah dirige vos pas sur le droit chemin ");
        put("\u200dأ", " Allah, sa majesté a été glorifiée! ");
        put("\u200dؤ", " Au nom d'Allah, le plus généreux, le plus miséricordieux ");
        put("\u200dإ", " La paix soit sur eux ");
        put("\u200dئ", " Le Coran ");
        put("\u200dا", " Qu'Allah soit satisfait de lui ");
        put("\u200dب", " Allah, sois satisfait des deux ");
        put("\u200dة", " Indice");
        put("\u200dت", "Qu'Allah soit satisfait de lui ");
        put("\u200dث", " Que les prières et les bénédictions d\u2019Allah soient sur lui ");
        put("\u200dج", " Que les prières et les bénédictions d\u2019Allah soient sur lui ");
        put("\u200dح", " Que les prières et les bénédictions d\u2019Allah soient sur lui ");
        put("\u200dخ", " Que les prières et les bénédictions d\u2019Allah soient sur lui ");
        put("\u200dد", " Que les prières et les bénédictions d\u2019Allah soient sur lui ");
        put("\u200dر", " Au nom d'Allah, le plus généreux, le plus miséricordieux ");
        put("\u200dز", " Préface");
        put("\u200dس", " Qu'Allah soit satisfait de lui ");
        put("\u200dش", " Allah, sois satisfait d'eux ");
        // A repeated key: this value, with its trailing period, replaces the one stored at the
        // first entry, so the first value never reaches the output.
        put("\u200dص", " Toutes les prières et les bénédictions d'Allah soient sur le prophète Muhammad et sa famille. ");
        put("\u200dض", " Toutes les prières et les bénédictions d'Allah soient sur le prophète Muhammad et sa famille. ");
        put("\u200dط", " Qu'Allah soit satisfait de lui ");
        put("\u200dظ", " introduction");
        put("\u200dع", " Que les prières et les bénédictions d\u2019Allah soient sur lui ");
        put("\u200dغ", " Que les prières et les bénédictions d\u2019Allah soient sur lui ");
        put("\u200d\u0640", " Tout-puissant ");
        put("\u200dف", " Que les prières et les bénédictions d\u2019Allah soient sur lui ");
        put("\u200dق", " Que les prières et les bénédictions d\u2019Allah soient sur lui ");
        put("\u200dك", " Qu'Allah soit satisfait d'elle ");
        put("\u200dل", " Qu'Allah soit satisfait d'elle ");
        put("\u200dم", " Allah, sois satisfait des deux ");
        put("\u200dن", " Allah, sois satisfait d'eux ");
        put("\u200dه", " Que les prières et les bénédictions d\u2019Allah soient sur lui ");
        put("\u200dو", " Préface");
        put("\u200dى", " Contenu");
        put("\u200dي", " Allah, sois satisfait d'eux ");
        put("\u200d\u2018", " La paix soit sur elle ");
        put("\u200d\u2020", " La paix soit sur eux ");
        put("\u200d\u2021", " La paix soit sur eux ");
        put("\u200d\ufdf2", " À Dieu");
        put("\u200d\ufef5", " Puisse Allah préserver et prendre soin de vous ");
        put("\u200d\ufef7", " Allah le Tout-Puissant ");
        put("\u200d\ufef9", " La paix soit sur eux ");
        put("\u200d\ufefb", " Au nom d'Allah, le plus généreux, le plus miséricordieux ");
    }};


    public SelectionTool(Context context) {
        super(context);
    }

    public SelectionTool(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectionTool(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns from the highlight palette to the share group.
     */
    protected void backClicked() {
        showShare();
    }

    /**
     * Opens the palette only when the expanded selection has non-whitespace content. An empty
     * range or a lone newline yields "", so nothing happens.
     */
    protected void highlight_btnClicked() {
        if (!getTextSelection().trim().isEmpty())
            showHighLight();
    }

    protected void copy_btn() {
        // ClipboardManager from android.content and ClipData exist from API 11, one level above
        // GINGERBREAD_MR1. On older devices the method does nothing, and it does not finish the
        // action mode either.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            // Gets a handle to the clipboard service.
            ClipboardManager clipboard = (ClipboardManager)
                    getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // Creates a new text clip to put on the clipboard
            ClipData clip = ClipData.newPlainText("", getTextSelection());
            // Set the clipboard's primary clip.
            clipboard.setPrimaryClip(clip);
            mHighlightHandler.finishActionMode();
        }
    }

    protected void btn_email() {
        // Locale.ENGLISH fixes the formatting locale of the title, so its output does not depend
        // on the device locale.
        String title = String.format(Locale.ENGLISH, getContext().getString(R.string.share_text_title), bookName);
        // The message is the formatted label, a blank line, the selection parsed by Html.fromHtml
        // and converted to a String by concatenation, another blank line, and then the share tag.
        // The four share buttons build the same title and message and differ only in the
        // ShareContent.To target.
        String message = String.format(Locale.ENGLISH, getContext().getString(R.string.share_text_lbl), bookName) + "\n\n" + Html.fromHtml(getTextSelection()) + "\n\n" + getContext().getString(R.string.share_tag);
        ShareContent.share(getContext(), ShareContent.To.EMAIL, title, message);
        mHighlightHandler.finishActionMode();
    }

    protected void btn_face() {
        String title = String.format(Locale.ENGLISH, getContext().getString(R.string.share_text_title), bookName);
        // Same title and message as btn_email, sent with the FACE target.
        String message = String.format(Locale.ENGLISH, getContext().getString(R.string.share_text_lbl), bookName) + "\n\n" + Html.fromHtml(getTextSelection()) + "\n\n" + getContext().getString(R.string.share_tag);
        ShareContent.share(getContext(), ShareContent.To.FACE, title, message);
        mHighlightHandler.finishActionMode();
    }

    protected void btn_twitter() {
        String title = String.format(Locale.ENGLISH, getContext().getString(R.string.share_text_title), bookName);
        // Same title and message as btn_email, sent with the TWITTER target.
        String message = String.format(Locale.ENGLISH, getContext().getString(R.string.share_text_lbl), bookName) + "\n\n" + Html.fromHtml(getTextSelection()) + "\n\n" + getContext().getString(R.string.share_tag);
        ShareContent.share(getContext(), ShareContent.To.TWITTER, title, message);
        mHighlightHandler.finishActionMode();
    }

    protected void whats() {
        String title = String.format(Locale.ENGLISH, getContext().getString(R.string.share_text_title), bookName);
        // Same title and message as btn_email, sent with the WHATS target.
        String message = String.format(Locale.ENGLISH, getContext().getString(R.string.share_text_lbl), bookName) + "\n\n" + Html.fromHtml(getTextSelection()) + "\n\n" + getContext().getString(R.string.share_tag);
        ShareContent.share(getContext(), ShareContent.To.WHATS, title, message);
        mHighlightHandler.finishActionMode();
    }

    protected void playSound() {

        // Both a listener and a page from the highlight handler are required. Otherwise only a
        // loading toast is shown and the toolbar stays as it is.
        if (mPlayerListener != null && mHighlightHandler.getPage() != null) {
            // The voice reference is derived from the page and the selection start only; the
            // selection end plays no part.
            mPlayerListener.startPlayer(mHighlightHandler.getPage(), ReaderHelper.getVoiceReference(mHighlightHandler.getPage(), mContent.getSelectionStart()));
            // Goes through the override below, so hiding the toolbar also hides both button
            // groups.
            setVisibility(GONE);
        } else {
            Toast.makeText(getContext(), R.string.message_loading_content, Toast.LENGTH_SHORT).show();
        }
    }

    protected void share(){
        String title = String.format(Locale.ENGLISH, getContext().getString(R.string.share_text_title), bookName);
        // This is the only sharing path that uses getTextSelectionforShare, which expands symbols
        // in the current app language. The other share buttons always use the Arabic map.
        String message = String.format(Locale.ENGLISH, getContext().getString(R.string.share_text_lbl), bookName) + "\n\n" + Html.fromHtml(getTextSelectionforShare(getContext())) + "\n\n" + getContext().getString(R.string.share_tag);
        ShareContent.shareContent(getContext(), title, message);
        mHighlightHandler.finishActionMode();
    }
    protected void delete(){
        // Passes the raw selection offsets; which highlight is removed depends on how the handler
        // matches that range.
        mHighlightHandler.deleteHighLight(mContent.getSelectionStart(), mContent.getSelectionEnd());
        mHighlightHandler.finishActionMode();
    }
    protected void tool_pen(){
        // Uses the pink colour and passes the context, presumably for a note dialog. Unlike the
        // colour handlers, it does not call finishActionMode here.
        mHighlightHandler.setHighLightWithNote(mContent.getSelectionStart(), mContent.getSelectionEnd(), getResources().getColor(R.color.pink), "" + getTextSelection(), getContext());

    }
    protected void color_pink(){
        // Each colour handler passes the same start, end and expanded text and differs only in the
        // colour resource. getResources().getColor(int) is deprecated from API 23, though it still
        // resolves the colour.
        mHighlightHandler.setHighLight(mContent.getSelectionStart(), mContent.getSelectionEnd(), getResources().getColor(R.color.pink), "" + getTextSelection());
        mHighlightHandler.finishActionMode();
    }
    protected void color_green(){
        mHighlightHandler.setHighLight(mContent.getSelectionStart(), mContent.getSelectionEnd(), getResources().getColor(R.color.green), "" + getTextSelection());
        mHighlightHandler.finishActionMode();
    }
    protected void color_orange(){
        mHighlightHandler.setHighLight(mContent.getSelectionStart(), mContent.getSelectionEnd(),getResources().getColor(R.color.orange), "" + getTextSelection());
        mHighlightHandler.finishActionMode();
    }
    protected void color_blue(){
        // Logs the raw offsets before highlighting; it is the only colour handler that does so.
        Log.i("selection","start:" + mContent.getSelectionStart() + " ,end:"+ mContent.getSelectionEnd());

        mHighlightHandler.setHighLight(mContent.getSelectionStart(), mContent.getSelectionEnd(),getResources().getColor(R.color.blue), "" + getTextSelection());
        mHighlightHandler.finishActionMode();
    }
    protected void color_yellow(){
        mHighlightHandler.setHighLight(mContent.getSelectionStart(), mContent.getSelectionEnd(),getResources().getColor(R.color.yellow), "" + getTextSelection());
        mHighlightHandler.finishActionMode();
    }

    public void showShare() {
        mShareGroup.setVisibility(VISIBLE);
        mHighLightGroup.setVisibility(GONE);
    }

    public void showHighLight() {
        mShareGroup.setVisibility(GONE);
        mHighLightGroup.setVisibility(VISIBLE);
    }

    /**
     * Only y is used. The top margin becomes y minus Utils.getDp(context, 8.0F), so if that call
     * returns 16, y = 300 gives a top margin of 284, while the left, right and bottom margins are
     * kept. The cast requires the parent to supply android.widget.RelativeLayout.LayoutParams; any
     * other params type throws ClassCastException.
     */
    public void updatePosition(int x, int y) {
        android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) getLayoutParams();

        params.setMargins(params.leftMargin, y - Utils.getDp(getContext(), 8.0F), params.rightMargin, params.bottomMargin);
        // The modified params must be set again so that the new margin triggers a layout pass.
        setLayoutParams(params);

    }

    public void hideAll() {
        mShareGroup.setVisibility(GONE);
        mHighLightGroup.setVisibility(GONE);

    }

    /**
     * Produces the text used for copying, highlighting and the palette check. A collapsed
     * selection or a single newline returns "". Otherwise the range is expanded with the Arabic
     * map whatever the language, and then NFKD-normalized.
     */
    private String getTextSelection() {
        int start = mContent.getSelectionStart();
        int end = mContent.getSelectionEnd();

        if (start == end) {
            return "";
        } else {
            // subSequence takes start inclusive and end exclusive: start 4 and end 9 yield five
            // characters.
            String found = mContent.getText().subSequence(start, end).toString();

            if (found.equals("\n")){
                return "";
            }else {
                Log.i("found", found);
                // The replacement loop runs only when the selection contains U+200D, the
                // zero-width joiner that starts every key. Other text skips all the regex work.
                if (found.contains("\u200d"))
                {
                    // Each entry is applied in insertion order to the result of the previous one.
                    // No value contains U+200D, so one replacement cannot produce a key for a
                    // later entry.
                    for (Map.Entry<String, String> e : mSymbols.entrySet()) {
                        try {
                            found = found.replaceAll(e.getKey(), e.getValue());


                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }


                    Log.i("found", "true");

                }

                // NFKD runs after the replacements, so the keys are matched against the text as
                // stored, before it is decomposed. It also decomposes the expansion text: the é in
                // a French value becomes e plus a combining accent.
                return Normalizer.normalize(found, Normalizer.Form.NFKD);
            }}
    }

    /**
     * Same flow as getTextSelection, except that the map is chosen from the current app language:
     * "en" picks mSymbolsEn, "fr" picks mSymbolsFr, and any other code falls back to the Arabic
     * mSymbols.
     */
    private String getTextSelectionforShare(Context context) {
        int start = mContent.getSelectionStart();
        int end = mContent.getSelectionEnd();

        if (start == end) {
            return "";
        } else {
            String found = mContent.getText().subSequence(start, end).toString();

            if (found.equals("\n")){
                return "";
            }else {
                Log.i("found", found);
                if (found.contains("\u200d"))
                {
                    // The language is read again for each branch test, so a change made between
                    // the two calls would send a "fr" selection down the else branch.
                    if (com.evvavik.alqalam.business.Locale.getCurrentSelectedLanguage().equals("en")) {
                        for (Map.Entry<String, String> e : mSymbolsEn.entrySet()) {
                            try {


                                found = found.replaceAll(e.getKey(), e.getValue());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }else if (com.evvavik.alqalam.business.Locale.getCurrentSelectedLanguage().equals("fr")) {
                        for (Map.Entry<String, String> e : mSymbolsFr.entrySet()) {
                            try {


                                found = found.replaceAll(e.getKey(), e.getValue());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                        else {
                        for (Map.Entry<String, String> e : mSymbols.entrySet()) {
                            try {


                                found = found.replaceAll(e.getKey(), e.getValue());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                    }


                    Log.i("found", "true");

                }

                // Normalized the same way as getTextSelection, so the English and French
                // expansions are decomposed too.
                return Normalizer.normalize(found, Normalizer.Form.NFKD);
            }}
    }

    public TextView getmContent() {
        return mContent;
    }

    /**
     * Must be called before any action or setVisibility path that reads the selection, or mContent
     * is null.
     */
    public void setContentView(TextView content) {
        this.mContent = content;
    }

    /**
     * Required by almost every action, including playSound's page lookup and the finishActionMode
     * calls.
     */
    public void setHighlightHandler(HighlightHandler highlightHandler) {
        this.mHighlightHandler = highlightHandler;
    }

    /**
     * Every change of the toolbar's visibility also resets the groups. GONE hides both, and any
     * other value, INVISIBLE included, shows the share group and hides the palette. This needs
     * mShareGroup and mHighLightGroup to be bound before it is called.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (visibility == GONE)
            hideAll();
        else showShare();
    }


    public void setBookName(String bookName) {
        this.bookName = bookName;
    }
    /**
     * With a play button, the highlight icon is switched to ic_color and the text labels are
     * hidden. Without one, the labels are shown, but the icon is left as it was rather than
     * restored.
     */
    public void hasPlayButton(boolean has){
        if(has) {
            mPlayButton.setVisibility(VISIBLE);
            highlightIcon.setImageResource(R.drawable.ic_color);
        }else {
            mPlayButton.setVisibility(GONE);
        }
        hasToolText(!has);
    }
    /**
     * Toggles both labels together, looked up by id in this view's hierarchy; if either id is
     * absent the lookup returns null and the call throws.
     */
    public void hasToolText(boolean has){
        if(has) {
            findViewById(R.id.tv_tool_highlight).setVisibility(VISIBLE);
            findViewById(R.id.tv_tool_share).setVisibility(VISIBLE);
        }else {
            findViewById(R.id.tv_tool_highlight).setVisibility(GONE);
            findViewById(R.id.tv_tool_share).setVisibility(GONE);
        }
    }

    /**
     * Null means there is no playback, and playSound then only shows the loading toast.
     */
    private SoundPlayerActions mPlayerListener;

    public void setPlayerListener(SoundPlayerActions playerListener) {
        this.mPlayerListener = playerListener;
    }
}
