/*
 * Splits a book's nested content items into display pages and shows them in one TextView, or in
 * two side by side in landscape on a tablet. The static init(Context) must create the database
 * before any instance is built. loadContent runs BookContentLoader to build a static index of
 * content nodes keyed by content type and id. It then submits a PageGeneratorTask on the next
 * pre-draw of the left view; the task reuses cached pages or splits each section with
 * TextSplitter, filling a static page map. showPage reads that map, gets each page's text slice on
 * an HtmlParser AsyncTask, then adds underlines, header colours and highlights on the main thread
 * before setting the text, page number and notes.
 */
package my.smart.reader;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.Pair;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import my.smart.reader.Callbacks.HighLightCallback;
import my.smart.reader.Callbacks.LoadingContentCallback;
import my.smart.reader.Callbacks.MarkCallback;
import my.smart.reader.Callbacks.PageChangedCallback;
import my.smart.reader.helpers.ContentViewHelper;
import my.smart.reader.helpers.HighlightHelper;
import my.smart.reader.helpers.MarkHelper;
import my.smart.reader.helpers.PageBuilder;
import my.smart.reader.helpers.Tablet;
import my.smart.reader.helpers.TagHandler;
import my.smart.reader.helpers.TextSplitter;
import my.smart.reader.helpers.VoiceTagListener;
import my.smart.reader.logic.Locale;
import my.smart.reader.logic.PageNumber;
import my.smart.reader.models.DataSource;
import my.smart.reader.models.DatabaseHelper;
import my.smart.reader.models.Highlight;
import my.smart.reader.models.Mark;
import my.smart.reader.models.Page;
import my.smart.reader.models.TagParent;

/**
 * Both static maps are shared by every instance, so loading a second book through another instance
 * replaces the pages and index the first one reads.
 */
public final class ContentView {

    private static final String TAG = ContentView.class.getName();
    public static int MARK_DP_HEIGHT = 255;
    /**
     * Maps page number to Page, numbered from 1. The generator thread writes it while the main
     * thread reads it. checkValidPage treats the map's size as the last page number, which holds
     * only while keys run 1..n without gaps.
     */
    private static ConcurrentHashMap<Integer, Page> mPagesMap = new ConcurrentHashMap<>();
    /**
     * Holds one IndexNode per top-level content item, keyed by (content type, content id). It is
     * filled by BookContentLoader in the background, and getSpannedContent, highlightHeaderColor
     * and setPageIndex read it.
     */
    private static HashMap<Pair<String, Integer>, IndexNode> mBookIndex = new HashMap<>();
    /**
     * Passed to IndexNode.getSpannedContent, so a parse can rebuild a section's content instead of
     * reusing it; refreshCurrentPage sets and clears it.
     */
    private static boolean mForceContentLoading;
    /**
     * Stays -1 until a page is set or shown; every showPage call clamps it to 1..page count and
     * stores it.
     */
    private int mCurrentPage = -1;
    private Integer mBookId;
    private boolean mIsPortrait;
    /**
     * Holds the cached pages read from the database for the current settings. When pages are
     * generated instead, it keeps that read's null or empty result, so getPageNumber then finds no
     * match.
     */
    private List<Page> mPages;
    /**
     * Holds only the top-level items; deeper items are reached through getDataSourceChilds.
     */
    private List<? extends DataSource> mBookContentsData;
    private TextView tvLeftPage/*in case of one page*/, tvRightPage/*for tablet two pages*/;
    private TextView tvLeftPageNumber, tvRightPageNumber;
    private ViewGroup vgLeftNoteContainer, vgRightNoteContainer;
    private TagHandler mTagHandler;
    private MarkCallback mMarkCallback;
    private PageChangedCallback pageChangedCallback;
    /**
     * Holds five ints: selection start, selection end, page id, previous page id or -1, next page
     * id or -1. It is null when no range is set, and it stays applied to every shown page until
     * clearHighlightRange.
     */
    private int[] mHighlightRange;
    /**
     * Chooses the page order of a spread through Locale.isLTR and PageNumber, and the locale used
     * to format page numbers.
     */
    private String mLocale = "en";
    /**
     * Created on first use as a single thread, so generation runs never overlap.
     */
    private ExecutorService executorService;
    private Future<?> taskFuture;
    private PageGeneratorTask generatePagesTask;
    private ViewTreeObserver.OnPreDrawListener onPreDrawListener;

    /**
     * Sets only the left page view. The two-page layout, chosen in landscape on a tablet, writes
     * to the right page and number views, so this constructor fits portrait or phone use; a
     * page-number view can be added through setPageNumberTextView.
     */
    public ContentView(int bookId, List<? extends DataSource> bookContentData, TextView leftPage, boolean isPortrait) {
        mIsPortrait = isPortrait;
        mBookId = bookId;
        mBookContentsData = bookContentData;
        this.tvLeftPage = leftPage;
        init(leftPage);
    }

    public ContentView(int bookId, List<? extends DataSource> bookContentData, TextView leftPage, TextView rightPage
            , TextView leftPageNumber, TextView rightPageNumber,
                       ViewGroup leftNoteContainer, ViewGroup rightNoteContainer
            , boolean isPortrait) {
        mIsPortrait = isPortrait;
        mBookId = bookId;
        mBookContentsData = bookContentData;
        tvLeftPage = leftPage;
        tvRightPage = rightPage;
        tvLeftPageNumber = leftPageNumber;
        tvRightPageNumber = rightPageNumber;
        vgLeftNoteContainer = leftNoteContainer;
        vgRightNoteContainer = rightNoteContainer;
        init(tvLeftPage);
    }

    /**
     * Fails with a RuntimeException when the database does not exist yet. The TagHandler is bound
     * to the left page view and is later passed to every section parse.
     */
    private void init(TextView leftPage) {
        if (DatabaseHelper.isDataBaseCrated()) {
            mTagHandler = new TagHandler(leftPage.getContext());
            mTagHandler.setContentView(leftPage);
        } else {
            throw new RuntimeException("database isn't created yet,You must call init before create any instance of this class ");
        }
    }

    /**
     * Must run before any constructor, since init(TextView) checks that the database it creates
     * exists.
     */
    public static synchronized void init(Context context) {
        DatabaseHelper.init(context);
    }

    /**
     * Static, so stored pages, highlights and marks of a book can be removed without an instance.
     */
    public static void deleteBook(int bookID) {
        Page.delete(bookID);
        Highlight.delete(bookID);
        Mark.delete(bookID);
    }

    /**
     * The positions are offsets within the page text; adding the page's start offset turns them
     * into section offsets. For example, a page starting at 1200 with positions 10..25 gives
     * 1210..1225, and every highlight Highlight.getAll returns for that range is deleted.
     */
    public static void deleteHighLight(Page page, int fakeStartPosition, int fakeEndPosition) {
        int startOffset = page.getStartOffset() + fakeStartPosition;
        int endOffset = startOffset + (fakeEndPosition - fakeStartPosition);
        List<Highlight> highlights =
                Highlight.getAll(page.getBookId(),
                        page.getContentType(), page.getContentId(),
                        startOffset, endOffset);
        if (highlights != null && !highlights.isEmpty())
            Highlight.delete(highlights);
    }

    /**
     * Sets the number view used for the single-page and left-hand page, together with its
     * formatting locale.
     */
    public void setPageNumberTextView(TextView textView, String locale) {
        tvLeftPageNumber = textView;
        this.mLocale = locale;
    }

    public void setLocale(String locale) {
        this.mLocale = locale;
    }

    public void setNoteContainerViewGroup(ViewGroup noteContainer) {
        vgLeftNoteContainer = noteContainer;
    }

    public void setMarkCallback(MarkCallback markCallback) {
        this.mMarkCallback = markCallback;
    }

    public void setPageChangedCallback(PageChangedCallback pageChangedCallback) {
        this.pageChangedCallback = pageChangedCallback;
    }

    public void setHighLight(Page page, int fakeStartPosition, int fakeEndPosition, int highlightColor, String note) {
        HighlightHelper.setHighLight(page, fakeStartPosition, fakeEndPosition, highlightColor, note);
    }

    /**
     * Like the overload above, but also passes the previous range, true and a callback through to
     * HighlightHelper.
     */
    public void setHighLight(Page page, int fakeStartPosition, int fakeEndPosition
            , int highlightColor, String note, String lastRange, HighLightCallback callback) {
        HighlightHelper.setHighLight(page, fakeStartPosition, fakeEndPosition, highlightColor, note, lastRange, true, callback);
    }

    /**
     * The voice listener is set before the tags are handed to the TagHandler.
     */
    public void setTags(Map<String, ? extends TagParent> tagMap, VoiceTagListener voiceTagListener) {
        mTagHandler.setVoiceTagListener(voiceTagListener);
        mTagHandler.setTags(tagMap);
    }

    /**
     * Does not redraw; showNext, showPrevious or refreshCurrentPage use the value next.
     */
    public void setCurrentPage(int currentPage) {
        this.mCurrentPage = currentPage;
    }

    /**
     * Counts the shared map, so while pages are being generated it gives only the pages made so
     * far.
     */
    public int getPageSize() {
        return mPagesMap.size();
    }

    public int getCurrentPageNum() {
        return mCurrentPage;
    }

    public Page getCurrentBookPage() {
        return mPagesMap.get(getCurrentPageNum());
    }

    /**
     * Picks one page of the current spread. In a left-to-right locale the left page is odd and the
     * right even: current 4 gives left 3 and right 4. In a right-to-left locale it is reversed:
     * current 5 gives left 6 and right 5. The result is null when that page number is absent from
     * the map.
     */
    public Page getCurrentBookPage(boolean left) {
        int pageNum = getCurrentPageNum();
        if (!mIsPortrait && Tablet.isTablet(tvLeftPage.getContext())) {
            if (Locale.isLTR(mLocale))
                if (left) {
                    if (pageNum % 2 == 0)
                        pageNum--;
                } else {
                    if (pageNum % 2 != 0)
                        pageNum++;
                }
            else if (!left) {
                if (pageNum % 2 == 0)
                    pageNum--;
            } else {
                if (pageNum % 2 != 0)
                    pageNum++;
            }
            return mPagesMap.get(pageNum);
        } else {
            return getCurrentBookPage();
        }
    }

    public Page getBookPage(int pageNum) {
        return mPagesMap.get(pageNum);
    }

    /**
     * Returns the live shared map itself, so callers see later changes and can alter it.
     */
    public ConcurrentHashMap<Integer, Page> getPages() {
        return mPagesMap;
    }

    public List<Highlight> getHighLightRangeFor(Integer bookId,
                                                String contentType,
                                                Integer contentId,
                                                int realStartOffset,
                                                int realEndOffset) {
        return Highlight.getAll(bookId, contentType, contentId, realStartOffset, realEndOffset);
    }

    /**
     * Expects "type, separator, id, separator, offset"; the separator goes to String.split, so it
     * is a regex. It returns the number of the first page in mPages order for that section whose
     * start offset is at or after the given offset; for example "H4_12_500" with "_" finds the
     * first H4/12 page starting at 500 or later. It returns -1 for empty input, and 1 when mPages
     * is null, nothing matches or parsing throws.
     */
    public int getPageNumber(String realOffset, String separator) {
        if (TextUtils.isEmpty(realOffset) || TextUtils.isEmpty(separator))
            return -1;
        if (mPages != null) {
            try {
                String[] arr = realOffset.split(separator);
                String contentType = arr[0];
                Integer contentId = Integer.valueOf(arr[1]);
                Integer startOffset = Integer.valueOf(arr[2]);
                for (Page page : mPages) {
                    if (page.getContentType().equals(contentType) &&
                            page.getContentId().equals(contentId)) {
                        if (page.getStartOffset() >= startOffset)
                            return page.getPageNumber();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return 1;
    }

    /**
     * onStart runs on the calling thread. The loader then rebuilds the index in the background,
     * and its completion on the main thread schedules page generation.
     */
    public void loadContent(final Integer bookId,
                            final String fontName,
                            final Integer fontSize,
                            final boolean isPortrait,
                            final boolean isDeletePages,
                            final LoadingContentCallback loadingContentCallback) {
        mIsPortrait = isPortrait;
        loadingContentCallback.onStart();
        BookContentLoader bcl = new BookContentLoader(mBookContentsData, new BookContentLoader.LoaderCallback() {
            @Override
            public void onLoadComplete() {
                Log.d(TAG, "generatePages: generating pages..");
                // Stops any earlier generation before starting a new one: its future and its cancel
                // flag. The new task goes to the same single-thread executor, so it starts only once
                // a cancelled run still splitting a section has ended; otherwise two runs could fill
                // the shared static page map at the same time.
                if (taskFuture != null) {
                    taskFuture.cancel(true);
                }
                if (generatePagesTask != null) {
                    generatePagesTask.cancel();
                }
                // Drops a listener from an earlier call that has not fired yet, so only the newest
                // task gets submitted.
                if (onPreDrawListener != null)
                    tvLeftPage.getViewTreeObserver().removeOnPreDrawListener(onPreDrawListener);
                generatePagesTask = new PageGeneratorTask(bookId, isPortrait, fontName, fontSize, isDeletePages, loadingContentCallback);
                onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // One-shot: it removes itself first, so later frames do not submit the
                        // task again.
                        tvLeftPage.getViewTreeObserver().removeOnPreDrawListener(this);
                        if (executorService == null)
                            executorService = Executors.newSingleThreadExecutor();
                        // Generation starts at a pre-draw, after layout, when the left view that
                        // TextSplitter measures has its size.
                        taskFuture = executorService.submit(generatePagesTask);
                        // Returning true lets the pending frame draw.
                        return true;
                    }

                };
                tvLeftPage.getViewTreeObserver().addOnPreDrawListener(onPreDrawListener);
            }

        });
        // AsyncTask.execute uses the serial executor, so later HtmlParser tasks queued the same
        // way wait until the index is built.
        bcl.execute();

    }

    /**
     * Values of 0 or less become 1. Portrait and phones show one page; landscape on a tablet shows
     * a spread.
     */
    public void showPage(int page, String underlineWord) {
        page = page <= 0 ? 1 : page;
        if (mIsPortrait) {
            showOnePage(page, underlineWord);
        } else {
            if (!Tablet.isTablet(tvLeftPage.getContext())) {
                showOnePage(page, underlineWord);
            } else {
                showTwoPages(page, underlineWord);
            }
        }
    }

    /**
     * In spread mode it moves two pages and clamps. Otherwise it increments, and the inner
     * showPage clamps past the end, so on the last of 10 pages mCurrentPage goes to 11 and is
     * reset to 10.
     */
    public void showNext() {
        if (!mIsPortrait && Tablet.isTablet(tvLeftPage.getContext())) {
            mCurrentPage += 2;
            mCurrentPage = checkValidPage(mCurrentPage, mPagesMap);
            showPage(mCurrentPage, null);
        } else {
            showPage(++mCurrentPage, null);
        }
    }

    /**
     * Mirrors showNext, so on page 1 a step back is clamped to page 1 again.
     */
    public void showPrevious() {
        if (!mIsPortrait && Tablet.isTablet(tvLeftPage.getContext())) {
            mCurrentPage -= 2;
            mCurrentPage = checkValidPage(mCurrentPage, mPagesMap);
            showPage(mCurrentPage, null);
        } else {
            showPage(--mCurrentPage, null);
        }
    }

    public void refreshCurrentPage(final boolean forceDatabaseRefresh) {
        // The flag is static and is passed to IndexNode.getSpannedContent by getSpannedContent. It
        // is set and cleared on the parsers' serial executor, around the parsers showPage starts.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                mForceContentLoading = forceDatabaseRefresh;
            }
        });
        showPage(mCurrentPage, null);
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                mForceContentLoading = false;
            }
        });
    }

    public void refreshCurrentPage() {
        refreshCurrentPage(false);
    }


    /**
     * Clamps to 1..page count: with 10 pages, 12 becomes 10 and 0 becomes 1. With an empty map the
     * result is 0, which matches no page.
     */
    private int checkValidPage(int page, ConcurrentHashMap<Integer, Page> pagesMap) {
        page = page <= 0 ? 1 : page;
        page = page > pagesMap.size() ? pagesMap.size() : page;
        return page;
    }

    /**
     * The mark callback must be set before showing. getCurrentBookPage reads mCurrentPage, which
     * showPage has already stored even though the text arrives later from the parser.
     */
    private void showOnePage(final int page, final String underlineWord) {
        showPage(page, underlineWord, tvLeftPage, tvLeftPageNumber, vgLeftNoteContainer, mPagesMap, pageChangedCallback, mLocale);
        mMarkCallback.hasMark(MarkHelper.hasMark(getCurrentBookPage()));
    }

    /**
     * Blanks any side whose number is past the page count. The mark flag is true when either
     * visible page has a mark. Each showPage call overwrites mCurrentPage, so after a full spread
     * the current page is the right-hand one.
     */
    private void showTwoPages(final int page, final String underlineWord) {
        Page currentPage;
        Boolean hasMark = false;
        int leftPageNumber = PageNumber.getLeftPageNumber(page, mLocale);
        int rightPageNumber = PageNumber.getRightPageNumber(page, mLocale);


        if (leftPageNumber <= mPagesMap.size()) {
            showPage(leftPageNumber, underlineWord,
                    tvLeftPage, tvLeftPageNumber, vgLeftNoteContainer,
                    mPagesMap, pageChangedCallback, mLocale);
            // Read right after showPage, so it is the left page just stored as current.
            currentPage = getCurrentBookPage();
            hasMark = MarkHelper.hasMark(currentPage);
        } else {
            tvLeftPage.setText("");
            tvLeftPageNumber.setText("");
        }
        if (rightPageNumber <= mPagesMap.size()) {
            showPage(rightPageNumber, underlineWord,
                    tvRightPage, tvRightPageNumber, vgRightNoteContainer,
                    mPagesMap, pageChangedCallback, mLocale);
            if (!hasMark) {
                currentPage = getCurrentBookPage();
                hasMark = MarkHelper.hasMark(currentPage);
            }
        } else {
            tvRightPage.setText("");
            tvRightPageNumber.setText("");
        }
        mMarkCallback.hasMark(hasMark);
    }

    /**
     * Clamps the number, stores it as current and looks up the page; if the map has no such page,
     * nothing is shown and no callback runs. Once the parser returns, each decoration wraps the
     * previous result, so underline, header colours, saved highlights and the temporary range pile
     * up as spans on one text.
     */
    private void showPage(final int pageNumber,
                          final String underLineWord,
                          final TextView targetTextView,
                          final TextView pageNumberTextView,
                          final ViewGroup noteContainer,
                          ConcurrentHashMap<Integer, Page> pagesMap,
                          final PageChangedCallback pageChangedCallback,
                          final String locale) {
        mCurrentPage = checkValidPage(pageNumber, pagesMap);
        final Page pageObj = getBookPage(mCurrentPage);
        Log.d(TAG, "showPage " + mCurrentPage + ", " + (pageObj == null) + ", pageNumber: " + pageNumber + ", mPagesMap.size() " + pagesMap.size());
        if (pageObj != null) {
            new HtmlParser(mCurrentPage, ContentView.this, new HtmlParser.HtmlParserCallbacks() {
                @Override
                public void onCompleted(CharSequence content) {
                    content = underLine(content, underLineWord);
                    content = highlightHeaderColor(content, pageObj);
                    Log.d(TAG, "showPage->content: " + content);
                    content = HighlightHelper.handleHighLight(content, pageObj);
                    // This is the temporary range from setHighlightRange, drawn in the view's own
                    // highlight colour.
                    if (mHighlightRange != null) {
                        content = HighlightHelper.highLightRange(content, mHighlightRange, pageObj, targetTextView.getHighlightColor());
                    }
                    targetTextView.setText(content);
                    // The number is shown as "- 7 -". Digits are formatted with the English locale
                    // when the locale is "ar", and with the given locale otherwise.
                    if (pageNumberTextView != null)
                        pageNumberTextView.setText(String.format("- %s -",
                                String.format(new java.util.Locale(locale.equalsIgnoreCase("ar") ? "en" : locale), "%d",
                                        pageObj.getPageNumber())));
                    // pageChangedCallback must be set, as it is called with no null check.
                    pageChangedCallback.onPageChanged(pageObj.getPageNumber());
                    // Notes need the text layout; if the view has none yet, checkNote waits for
                    // the next global layout.
                    if (targetTextView.getLayout() != null) {
                        HighlightHelper.checkNote(noteContainer, targetTextView, pageObj);
                    } else {
                        checkNote(targetTextView, noteContainer, pageObj);
                    }

                }

            }).execute();
        }
    }


    /**
     * Titles hold section offsets, so the page's start offset is subtracted: a title at 1210..1230
     * on a page starting at 1200 spans 10..30. A title is coloured only when its start is 0 or
     * more and its end is within the text, so one that began on an earlier page is left
     * uncoloured.
     */
    private CharSequence highlightHeaderColor(CharSequence content, Page pageObj) {
        IndexNode indexNode = mBookIndex.get(new Pair<>(pageObj.getContentType(), pageObj.getContentId()));
        if (indexNode == null)
            return content;
        List<Title> titles = indexNode.getTitles();
        Spannable spannable = new SpannableStringBuilder(content, 0, content.length());
        int defaultColor = Color.BLACK;
        if (titles != null) {
            for (Title title : titles) {
                int titleStartOffset = title.startPosition - pageObj.getStartOffset();
                int titleEndOffset = title.endPosition - pageObj.getStartOffset();
                Log.d(TAG, "value: " + title + ", type: " + title.type + ">" + content + "<");
                // When the page has no stored text, the colour is not chosen for this title, and
                // the one from the previous title, or black, is used.
                if (pageObj.getContentText() != null) {
                    switch (title.type) {
                        case "H5":
                            defaultColor = 0xFF191E8C;
                            break;
                        case "H4":
                            defaultColor = 0xFF21822D;
                            break;
                        case "C":
                            defaultColor = 0xFF548DD4;
                            break;
                        case "I":
                            defaultColor = 0xFFC00000;
                            break;
                        default:
                            defaultColor = Color.BLACK;
                            break;
                    }
                }
                if (titleStartOffset >= 0 && titleEndOffset <= content.length()) {
                    spannable.setSpan(new ForegroundColorSpan(defaultColor), titleStartOffset, titleEndOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannable;
    }

    /**
     * Adds a one-shot global layout listener that runs HighlightHelper.checkNote once the view has
     * been laid out.
     */
    private void checkNote(final TextView tv, final ViewGroup noteContainer, final Page pageObj) {
        tv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
                HighlightHelper.checkNote(noteContainer, tv, pageObj);
            }
        });
    }

    /**
     * Returns the content unchanged for a null word. Every match gets an underline span and a
     * colour span over the same range.
     */
    private CharSequence underLine(CharSequence content,
                                   String underLineWord) {

        if (underLineWord == null)
            return content;
        String searchedWordRegex = getRegexForWord(underLineWord);
        Pattern pattern = Pattern.compile(searchedWordRegex);
        Spannable spannable = new SpannableStringBuilder(content, 0, content.length());
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            UnderlineSpan underlineSpan = new UnderlineSpan();
            spannable.setSpan(underlineSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(0xFFF65515);
            spannable.setSpan(foregroundSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Runs on the HtmlParser background thread. Clamping here also rewrites mCurrentPage. It cuts
     * the page's start..end range out of the whole section's parsed content, and gives "" when the
     * page is absent or the section content is empty.
     */
    private CharSequence getContentForPage(int pageNumber) {
        Log.d(TAG, "getContentForPage" + pageNumber);
        if (pageNumber <= 0) {
            mCurrentPage = 1;
            pageNumber = 1;
        }
        if (pageNumber > mPagesMap.size()) {
            pageNumber = mPagesMap.size();
            mCurrentPage = mPagesMap.size();
        }
        Page page = mPagesMap.get(pageNumber);
        if (page == null)
            return "";
        String contentType = page.getContentType();
        Integer contentId = page.getContentId();
        CharSequence spannedContent = getSpannedContent(contentType, contentId, mTagHandler);
        if (TextUtils.isEmpty(spannedContent))
            return "";
        else
            return spannedContent.subSequence(page.getStartOffset(), page.getEndOffset());
    }

    /**
     * Returns "" when the section was never indexed. A fresh builder is passed for each parse,
     * together with the current force flag.
     */
    private static CharSequence getSpannedContent(String contentType, int contentId, TagHandler tagHandler) {
        Pair<String, Integer> key = new Pair<>(contentType, contentId);
        IndexNode indexNode = mBookIndex.get(key);
        Log.d("TAG", "mBookIndex: " + mBookIndex.size() + ", ");
        if (indexNode == null)
            return "";
        long currentTime = System.currentTimeMillis();
        CharSequence spannedContent = indexNode.getSpannedContent(tagHandler, new SpannableStringBuilder(), mForceContentLoading);
        Log.i("parseHtml", "time: " + (System.currentTimeMillis() - currentTime));
        return spannedContent;
    }

    /**
     * Depth-first search of the content tree for the item matching the page's type (ignoring case)
     * and id. Returns defaultContent when nothing matches.
     */
    public static String getRawContent(List<? extends DataSource> list, Page page, String defaultContent) {
        String content = defaultContent;
        for (DataSource item : list) {
            if (item.getDataSourceContentType().equalsIgnoreCase(page.getContentType()) &&
                    item.getDataSourceContentId().equals(page.getContentId())) {
                content = item.getDataSourceContent();
                break;
            }
            // A match in a child subtree does not end the loop over siblings, so a later sibling
            // that matches replaces it.
            if (item.getDataSourceChilds() != null && !item.getDataSourceChilds().isEmpty()) {
                content = ContentView.getRawContent(item.getDataSourceChilds(), page, content);
            }
        }
        return content;
    }

    private void processData(List<? extends DataSource> contentData, List<PageBuilder> pageBuilders) {
        if (contentData == null) return;
        for (DataSource bookContentItem : contentData) {
            pageBuilders.add(new PageBuilder(mBookId,
                    bookContentItem.getDataSourceContent(),
                    bookContentItem.getDataSourceContentType(),
                    bookContentItem.getDataSourceContentId(),
                    mTagHandler,
                    new TextSplitter(tvLeftPage)
            ));
            if (bookContentItem.getDataSourceChilds() != null && !bookContentItem.getDataSourceChilds().isEmpty())
                processData(bookContentItem.getDataSourceChilds(), pageBuilders);
        }
    }

    /**
     * Acts on the current page, which in spread mode is the last page shown.
     */
    public void addToMarks() {
        MarkHelper.addToMark(getCurrentBookPage());
    }

    public void removeFromMark() {
        MarkHelper.removeFromMark(getCurrentBookPage());
    }

    /**
     * Returns page number mapped to the start and end of the first match in that page's stored
     * text; pages without a match are left out. The map keeps the order in which the page map was
     * iterated.
     */
    public Map<Integer, Pair<Integer, Integer>> search(String searchedWord) {
        String word = searchedWord;
        // Strips combining marks (Unicode category M) from the word itself, since the regex below
        // already lets marks follow each letter.
        word = word.replaceAll("\\p{M}", "");
        String searchedWordRegex = getRegexForWord(word);
        Pattern pattern = Pattern.compile(searchedWordRegex);
        Map<Integer, Pair<Integer, Integer>> result = new LinkedHashMap<>();
        final Iterator<Map.Entry<Integer, Page>> it = mPagesMap.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry<Integer, Page> entry = it.next();
            checkMatching(entry.getValue().getContentText(), pattern, entry.getKey(), result);
        }
        return result;
    }

    /**
     * Appends \p{M}* after each character, so a diacritic in the text between two letters still
     * matches: "ab" becomes a\p{M}*b\p{M}*. The characters are not escaped, so a regex
     * metacharacter in the word keeps its regex meaning.
     */
    private String getRegexForWord(String word) {
        String searchWordRegex = "";
        for (int i = 0; i < word.length(); i++) {
            searchWordRegex += word.charAt(i) +
                    "\\p{M}*";
        }
        // Each of these lines turns a group of letter forms into a character class, so any form in
        // the group matches the others.
        searchWordRegex = searchWordRegex.replaceAll("ك|ک", "[ك|ک]");//ie ك ک
        searchWordRegex = searchWordRegex.replaceAll("ي|ى|ی", "[ي|ى|ی]");//ie ي ى ی
        searchWordRegex = searchWordRegex.replaceAll("ة|ۀ", "[ة|ۀ]");//ie ة ۀ
        searchWordRegex = searchWordRegex.replaceAll("ٱ|ا", "[ٱ|ا]");//ie ٱ ا
        Log.i("searchWord", searchWordRegex);
        return searchWordRegex;
    }

    /**
     * Only the first match on a page is recorded.
     */
    private void checkMatching(CharSequence content, Pattern pattern, int pageNum, Map<Integer, Pair<Integer, Integer>> result) {
        Matcher matcher = pattern.matcher(content);
        if (matcher.find()) {
            result.put(pageNum, new Pair<>(matcher.start(), matcher.end()));
        }
    }

    /**
     * The selection is in section offsets, the same units as the page's start and end offsets. A
     * selection running past either edge also records the neighbouring page's id: on a page
     * spanning 1200..1800, a selection of 1750..1850 stores the next page's id. The current page
     * is then redrawn with the range.
     */
    public void setHighlightRange(Page page, int selectionStart, int selectionEnd) {
        Log.d(TAG, "player>voice>tag> selectionStart: " + selectionStart + ", selectionEnd: " + selectionEnd + ", pageEndOffset: " + page.getEndOffset());
        Page previousPage = null;
        if (selectionStart < page.getStartOffset()) {
            previousPage = getBookPage(page.getPageNumber() - 1);
        }
        Page nextPage = null;
        if (selectionEnd > page.getEndOffset()) {
            nextPage = getBookPage(page.getPageNumber() + 1);
        }
        mHighlightRange = new int[]{selectionStart, selectionEnd, page.getId(),
                previousPage != null ? previousPage.getId() : -1
                , nextPage != null ? nextPage.getId() : -1};
        Log.d(TAG, "player> currentPage: " + page.getPageNumber());
        refreshCurrentPage();
    }

    public void clearHighlightRange() {
        mHighlightRange = null;
    }

    /**
     * Builds the index tree for each top-level item in the background and stores it in the static
     * index; child items become nested nodes, not separate index keys. The callback runs on the
     * main thread in onPostExecute.
     */
    static class BookContentLoader extends AsyncTask<Void, Void, Void> {

        List<? extends DataSource> mBookContentsData;
        LoaderCallback mLoaderCallback;

        BookContentLoader(List<? extends DataSource> bookContentsData, LoaderCallback loaderCallback) {
            this.mBookContentsData = bookContentsData;
            this.mLoaderCallback = loaderCallback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for (DataSource bookContentItem : mBookContentsData) {
                IndexNode indexNode = loadIndexNodes(bookContentItem);
                mBookIndex.put(new Pair<>(bookContentItem.getDataSourceContentType(),
                        bookContentItem.getDataSourceContentId()), indexNode);
            }
            return null;
        }


        /**
         * Creates one node per item and recurses into children, so the tree mirrors the content's
         * nesting.
         */
        private IndexNode loadIndexNodes(DataSource content) {
            IndexNode node = new IndexNode();
            node.contentId = content.getDataSourceContentId();
            node.contentType = content.getDataSourceContentType();
            node.htmlContent = content.getDataSourceContent();
            node.title = new Title(content.getDataSourceTitle(), node);
            // A leaf (H5, or an item with no children linked) has a null child list.
            if (content.getDataSourceChilds() != null)
            for (DataSource subContent : content.getDataSourceChilds()) {
                IndexNode subNode = loadIndexNodes(subContent);
                node.children.add(subNode);
            }
            Log.d("TAG", "loadIndexNodes> html:" + node.htmlContent);
            return node;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mLoaderCallback.onLoadComplete();
        }

        interface LoaderCallback {
            void onLoadComplete();
        }
    }

    /**
     * Fetches one page's content slice on a background thread and passes it to the callback on the
     * main thread. It keeps a reference to the ContentView until it finishes.
     */
    static class HtmlParser extends AsyncTask<Void, Void, CharSequence> {
        private ContentView contentView;
        private int pageNumber;
        private HtmlParserCallbacks htmlParserCallbacks;
        /**
         * Start time in milliseconds, used only to log how long a parse took.
         */
        private double time;

        HtmlParser(int pageNumber, ContentView contentView, HtmlParserCallbacks htmlParserCallbacks) {
            Log.d(TAG, "HtmlParser " + this.hashCode());
            this.contentView = contentView;
            this.pageNumber = pageNumber;
            this.htmlParserCallbacks = htmlParserCallbacks;
        }

        @Override
        protected CharSequence doInBackground(Void... voids) {
            time = System.currentTimeMillis();
            Log.d(TAG, "doInBackground: HtmlParser " + this.hashCode());
            return contentView.getContentForPage(pageNumber);
        }

        @Override
        protected void onPostExecute(CharSequence charSequence) {

            super.onPostExecute(charSequence);
            double now = System.currentTimeMillis();
            double takenTime = now - time;
            Log.d(TAG, "onPostExecute: HtmlParser " + this.hashCode() + ", time: " + takenTime);
            htmlParserCallbacks.onCompleted(charSequence);
        }

        interface HtmlParserCallbacks {
            void onCompleted(CharSequence content);

        }
    }

    /**
     * Gives the page's number to each title that lies fully inside the page's offset range and
     * adds that title to the list. A title crossing a page boundary gets no page number and is not
     * added.
     */
    private static void setPageIndex(final Page tPage, List<Title> conTitles) {
        IndexNode iNode = mBookIndex.get(new Pair<>(tPage.getContentType(),
                tPage.getContentId()));
        if (iNode != null) {
            for (Title t : iNode.getTitles()) {
                Log.d("TAG", "setPageIndex> title: " + t + ", pageStart: " + tPage.getStartOffset() + ", pageEnd: " + tPage.getEndOffset());
                if (t.startPosition >= tPage.getStartOffset() &&
                        t.endPosition <= tPage.getEndOffset()) {
                    t.pageNumber = tPage.getPageNumber();
                    conTitles.add(t);
                }
            }
        }
    }

    /**
     * A non-static inner class, so it reads and writes the outer instance's fields, such as
     * mPages, mTagHandler and tvLeftPage, from the executor thread.
     */
    class PageGeneratorTask implements Runnable {

        private Integer bookId;
        /**
         * Volatile because cancel() is called on the main thread while run() reads the flag on the
         * executor thread.
         */
        private volatile boolean mIsCancel = false;
        boolean isPortrait, isDeletePages;
        String fontName;
        Integer fontSize;
        LoadingContentCallback loadingContentCallback;
        /**
         * Collected while splitting pages and saved under the cache key when the run is not
         * cancelled.
         */
        List<Title> bookTitles = new ArrayList<>();

        PageGeneratorTask(int bookId, boolean isPortrait, String fontName, Integer fontSize,
                          boolean isDeletePages,
                          LoadingContentCallback loadingContentCallback) {
            this.bookId = bookId;
            this.loadingContentCallback = loadingContentCallback;
            this.isPortrait = isPortrait;
            this.fontName = fontName;
            this.fontSize = fontSize;
            this.isDeletePages = isDeletePages;
        }

        @Override
        public void run() {

            long now = System.currentTimeMillis();
            // Clears the shared map before either branch, so readers see an empty book until pages
            // arrive.
            mPagesMap.clear();

            // The cache key combines book, orientation, font name and size, so pages split for
            // other settings are not reused.
            String indexId = "indexData_" + bookId + "_" + isPortrait + "_" + fontName + "_" + fontSize;

            mPages = Page.getAll(bookId, isPortrait, fontName, fontSize);
            boolean isPageOK = mPages != null && !mPages.isEmpty();
            Log.d(TAG, "::-> mPages OK? " + (mPages != null) + " " + (mPages != null && !mPages.isEmpty())
                    + ", Titles OK? " + ContentViewHelper.loadBookTitles(tvLeftPage.getContext(), indexId) + " <-");
            // Cached pages are used only when both the pages and the saved titles load; otherwise
            // every section is split again.
            boolean isPagesLoadedSuccessfully = isPageOK && ContentViewHelper.loadBookTitles(tvLeftPage.getContext(), indexId);
            Log.d(TAG, "::-> (" + (isPagesLoadedSuccessfully ? "loading" : "generating") + ") <-");
            if (isPagesLoadedSuccessfully) {
                for (Page tPage : mPages) {
                    if (mIsCancel) {
                        Log.d(TAG, "loadContent: cancelling");
                        mPagesMap.clear();
                        break;
                    }
                    // Keys come from the stored page numbers.
                    mPagesMap.put(tPage.getPageNumber(), tPage);
                }
            } else {
                Log.d(TAG, "calculatePages: update>");
                // One splitter, measured against the left page view, serves every section.
                TextSplitter tSplitter = new TextSplitter(tvLeftPage);
                // An array so the callback can update it. Numbering runs on across sections,
                // starting at 1.
                final int[] pageCount = {1};
                Log.d(TAG, "page generator -> create pages");
                Log.d(TAG, "contentData size: " + mBookContentsData.size());
                for (final DataSource bookContentItem : mBookContentsData) {
                    if (mIsCancel) {
                        mPagesMap.clear();
                        Log.d(TAG, "calculatePages: update> cancelled");
                        break;
                    }
                    // Reads the index built by BookContentLoader, so the section must already be
                    // indexed there.
                    CharSequence spannedContent = getSpannedContent(bookContentItem.getDataSourceContentType(),
                            bookContentItem.getDataSourceContentId(), mTagHandler);
                    Log.d(TAG, "spannedContent: " + spannedContent + ", length: " + spannedContent.length());
                    tSplitter.splitContent(spannedContent, 0, new TextSplitter.PageSplitterCallback() {
                        @Override
                        public void pageSplit(CharSequence content, int start, int end, int length) {
                            // The page keeps only plain text; spans are rebuilt from the section
                            // when the page is shown.
                            CharSequence contentForPage = new SpannedString(content.subSequence(start, end));
                            Page tPage = new Page();
                            tPage.setBookId(mBookId);
                            tPage.setContentType(bookContentItem.getDataSourceContentType());
                            tPage.setContentId(bookContentItem.getDataSourceContentId());
                            tPage.setStartOffset(start);
                            tPage.setEndOffset(end);
                            tPage.setContentText(contentForPage.toString());
                            tPage.setPageNumber(pageCount[0]);
                            tPage.setPortrait(isPortrait);
                            tPage.setFontName(fontName);
                            tPage.setFontSize(fontSize);
                            // A page split after cancellation is stored with page number -1.
                            if (mIsCancel) {
                                mPagesMap.clear();
                                tPage.setPageNumber(-1);
                            }
                            // Every page is persisted and indexed before the blank check. A
                            // whitespace-only page gets no map entry and does not advance the
                            // counter, so with the counter at 5 a blank page is saved as 5 and the
                            // next non-blank page is also numbered 5.
                            Page.persist(tPage);
                            setPageIndex(tPage, bookTitles);
                            if (!tPage.getContentText().trim().isEmpty()) {
                                mPagesMap.put(pageCount[0], tPage);
                                pageCount[0]++;
                            }
                        }
                    });
                    // Posted after each section, so the UI gets the growing map and can show early
                    // pages while later sections are still being split.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (mIsCancel)
                                loadingContentCallback.onCancel("PageGeneratorTask:" + PageGeneratorTask.this.hashCode());
                            else
                                loadingContentCallback.onLoadingSectionComplete(mPagesMap);
                        }
                    });
                }
                // A counter still at 1 means no non-blank page was added; unless pages are being
                // deleted, page 1 is then shown on the main thread.
                if (!isDeletePages && pageCount[0] == 1) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showPage(1, null);
                        }
                    });
                }
                // A cancelled run saves no titles, so its partial pages fail the cache check.
                if (!mIsCancel)
                    ContentViewHelper.saveBookTitles(tvLeftPage.getContext(), indexId, bookTitles);
            }
            Log.d(TAG, "::-> saved " + mPagesMap.size() + " pages & " + bookTitles.size() + " indices - DONE (" + (!isPagesLoadedSuccessfully ? "generating" : "loading") + ")-> timeConsumed: " + (System.currentTimeMillis() - now));
            // Sent in both branches: onCancel when cancelled, otherwise the final map.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mIsCancel)
                        loadingContentCallback.onCancel("PageGeneratorTask:" + PageGeneratorTask.this.hashCode());
                    else
                        loadingContentCallback.onLoadingPagesComplete(mPagesMap);
                }
            });
        }

        /**
         * Cooperative only: run() checks the flag between sections, between split pages and while
         * loading cached pages, so work already under way finishes its current step.
         */
        void cancel() {
            mIsCancel = true;
        }
    }
}
