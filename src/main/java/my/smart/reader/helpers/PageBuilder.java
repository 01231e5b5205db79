/*
 * Splits one piece of HTML content into pages as a Runnable, so it can run off the main thread.
 * run renders the text with the TextSplitter and tag handler, asks the splitter for page ranges
 * and builds one Page per range. getPages returns the result, which is set only when run finishes.
 */
package my.smart.reader.helpers;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.util.LinkedList;
import java.util.List;

import my.smart.reader.models.Page;

public class PageBuilder implements Runnable {

    private static final String TAG = "my.smart.reader.helpers.PageBuilder";


    private Integer mBookId;

    private String mContentText;

    private String mContentType;

    private Integer mContentId;

    private TagHandler mTagHandler;

    private TextSplitter mTextSplitter;

    private List<Page> mPages;

    public PageBuilder(int bookId, String contentText,
                       String contentType, Integer contentId, TagHandler tagHandler,
                       TextSplitter textSplitter) {
        mBookId = bookId;
        mContentText = contentText;
        mContentType = contentType;
        mContentId = contentId;
        mTagHandler = tagHandler;
        mTextSplitter = textSplitter;

    }

    @Override
    public void run() {

        try {

            // check not empty
            if (!TextUtils.isEmpty(mContentText)) {

               mPages = addPages(mBookId, mContentText, mContentType, mContentId, mTagHandler, mTextSplitter);


            }
        } catch (Throwable e) {
            e.printStackTrace(System.err);
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }



    private List<Page> addPages(int bookId, String text,
                                        String contentType, int contentId, TagHandler tagHandler,
                                        TextSplitter textSplitter) {

        List<Page> pages = new LinkedList<>();


        CharSequence spannedContent = textSplitter
                .getSpannedContent(text, tagHandler);

        List<Pair<Integer, Integer>> ranges = textSplitter.getPages(spannedContent);

        // Each range is a start and end offset into the rendered text, with the end exclusive as
        // subSequence uses it. Example: ranges (0,800) and (800,1500) give two pages holding
        // characters 0 to 799 and 800 to 1499.
        for (Pair<Integer, Integer> pos : ranges) {

            Page page = new Page();
            page.setBookId(bookId);
            page.setContentType(contentType);
            page.setContentId(contentId);
            page.setStartOffset(pos.first);
            page.setEndOffset(pos.second);
            CharSequence pageCharSequence = spannedContent
                    .subSequence(pos.first, pos.second);
            // Only plain text is stored on the page; toString drops the spans from rendering.
            page.setContentText(pageCharSequence.toString());
            pages.add(page);
        }

        return pages;

    }

    public List<Page> getPages(){
        return mPages == null ? new LinkedList<Page>() : mPages;
    }
}
