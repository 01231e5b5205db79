/*
 * Provides two full-screen dialogs for a book reader. SummaryDialog loads a book by id, shows its
 * name and HTML brief, shares a composed message from the share icons and closes after any click.
 * ListDialog lists, according to its DialogType, the book's outline, its marks or its highlights
 * as DialogContent rows, and maps each entry to a page number. Outline entries get their page from
 * BookContentHelper. Marks and highlights get theirs by searching the caller's page map for the
 * page whose offsets cover them. Both dialogs size their window to full width and content height
 * after show.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.widgets.text;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.business.utils.FontHelper;
import com.evvavik.alqalam.business.utils.ShareContent;
import com.evvavik.alqalam.data.persistor.database.models.Chapter;
import com.evvavik.alqalam.data.persistor.database.models.H4;
import com.evvavik.alqalam.data.persistor.database.models.H5;
import com.evvavik.alqalam.data.persistor.database.models.Index;
import com.evvavik.alqalam.data.persistor.database.models.Subject;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.data.persistor.database.models.chapter.ChaptersPersistor;
import com.evvavik.alqalam.data.persistor.database.models.h4package.H4Persistor;
import com.evvavik.alqalam.data.persistor.database.models.h5package.H5Persistor;
import com.evvavik.alqalam.data.persistor.database.models.index.IndexPersistor;
import com.evvavik.alqalam.data.persistor.database.models.subject.SubjectsPersistor;
import com.evvavik.alqalam.ui.modules.activities.reader.readerUtils.BookContentHelper;
import com.newline.recycleview.LinearDividerItemDecoration;
import com.newline.recycleview.ReadyListView;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import my.smart.reader.models.Highlight;
import my.smart.reader.models.Mark;
import my.smart.reader.models.Page;

import nl.v.ImageView;
import nl.v.TextView;

public class TextDialogs {

    public static class SummaryDialog extends Dialog implements View.OnClickListener {
        public Activity mActivity;
        Book mBook;
        public SummaryDialog(Activity a , int bookId) {
            super(a,R.style.full_screen_dialog);
            mActivity = a;
            // The book is loaded in the constructor, before onCreate, so its name and brief are
            // ready when the views are filled and when a share message is built.
            mBook = BooksPersistor.getBook(bookId);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.view_dialoge_summary);
            if(getWindow() != null) {
                getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            }

            TextView body = findViewById(R.id.body);
            // Html.fromHtml turns the brief's markup into styled text, and String.valueOf flattens
            // it to plain characters, so styles and links are dropped while entities are decoded.
            body.setText(String.valueOf(Html.fromHtml(mBook.getBrief())));
            body.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            body.setTypeface(Typeface.createFromAsset(mActivity.getAssets() , "fonts/" + FontHelper.Type.FA_LOTUS.getFileName()));
            body.setTextColor(Color.BLACK);
            // Only LTR locales change the alignment; otherwise the layout's own alignment stays.
            if (Locale.isLTR()) {
                body.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            }

            ImageView face = findViewById(R.id.face);
            ImageView twitter = findViewById(R.id.twitter);
            ImageView mail = findViewById(R.id.sms);
            ImageView whats = findViewById(R.id.whats);
            TextView title = findViewById(R.id.title);
            View back = findViewById(R.id.back);

            title.setText(mBook.getName());

            face.setOnClickListener(this);
            twitter.setOnClickListener(this);
            mail.setOnClickListener(this);
            whats.setOnClickListener(this);
            back.setOnClickListener(this);

            body.setText(""+Html.fromHtml(mBook.getBrief()));
        }

        @Override
        public void onClick(View v) {
            // The subject is the share title string followed directly by the book name; the
            // message is the label and name, a blank line, the plain brief, a blank line and the
            // share tag.
            String subject =  String.format("%s%s",mActivity.getString(R.string.share_email_title),mBook.getName());
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(String.format("%s %s", mActivity.getString(R.string.share_book_label), mBook.getName()));
            stringBuilder.append("\n\n");
            stringBuilder.append(Html.fromHtml(mBook.getBrief()));
            stringBuilder.append("\n\n");
            stringBuilder.append(mActivity.getString(R.string.share_tag));
            String message = stringBuilder.toString();
            // Each share icon id selects its own ShareContent target; back only closes the dialog.
            switch (v.getId())
            {
                case R.id.sms:
                    ShareContent.share(mActivity , ShareContent.To.EMAIL , subject,message);
                    break;
                case R.id.face:
                    ShareContent.share(mActivity , ShareContent.To.FACE , subject,message);
                    break;
                case R.id.twitter:
                    ShareContent.share(mActivity , ShareContent.To.TWITTER , subject,message);
                    break;
                case R.id.whats:
                    ShareContent.share(mActivity , ShareContent.To.WHATS , subject,message);
                    break;
                case R.id.back:
                    dismiss();
                    break;
            }
            // Runs after every click, so the dialog closes once sharing has been started.
            dismiss();
        }

        @Override
        public void show() {
            super.show();
            // Applied after super.show, so the shown window takes full width and only the height
            // its content needs.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public static class ListDialog extends Dialog {
        public Activity mActivity;
        public Dialog mDialog ;
        DialogType mType ;
        Book mBook ;
        /**
         * Rows shown by the list. Each builder clears the list first, so building again does not
         * duplicate rows.
         */
        List<DialogContent> dialogContents = new LinkedList<>();

        List<Index> mBookIndexes;
        List<Chapter> mBookChapters;
        List<Subject> mBookSubjects;
        List<H4> mBookH4s;
        List<H5> mBookH5s;
        /**
         * Maps page number to Page and comes from the caller. The mark and highlight lookups scan
         * it and return its keys as page numbers.
         */
        ConcurrentHashMap<Integer, Page> mPages ;
        ReadyListView mList;
        int mBookId ;

        public ListDialog(Activity a , int bookId
                , ConcurrentHashMap<Integer, Page> pages , DialogType type) {
            super(a,R.style.full_screen_dialog);
            this.mActivity = a;
            this.mPages = pages;
            this.mBookId = bookId;
            this.mType = type;
            mBook = BooksPersistor.getBook(bookId);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.view_list_view);
            if(getWindow() != null) {
                getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                getWindow().getAttributes().gravity = Gravity.FILL_HORIZONTAL;
                getWindow().getAttributes().verticalMargin = 0;
                getWindow().getAttributes().horizontalMargin = 0;
            }
            mList = findViewById(R.id.list);
            // Each type gets its own empty view, which the list shows when it has no rows.
            if(mType == DialogType.MARKS)
            {
                mList.setEmptyViewRes(R.layout.empty_mark_view);
            }
            else if (mType == DialogType.NOTES )
            {
                mList.setEmptyViewRes(R.layout.empty_note_view);
            }
            else {
                mList.setEmptyViewRes(R.layout.empty_view);
            }

            TextView title = findViewById(R.id.title);
            View backButton = findViewById(R.id.back);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // Two-line rows are the default; INDEX below switches to one-line rows, and INDEX_PAGE
            // keeps two lines.
            mList.setRowItemResId(R.layout.view_text_2_row);
            mList.addItemDecoration(new LinearDividerItemDecoration(
                    mActivity.getResources().getDrawable(R.drawable.shape_gray_line)));

            if(mType == DialogType.INDEX)
            {
                title.setText(mBook.getName());
                // getData must run before createIndexDialog, which walks the child lists that
                // getData attaches to each outline node.
                getData(mBookId);
                createIndexDialog();
                mList.setRowItemResId(R.layout.view_text_1_row);
                mList.setData(dialogContents);
                mList.create();
            }
           else if(mType == DialogType.INDEX_PAGE)
            {
                title.setText(mBook.getName());
                getData(mBookId);
                createIndexDialog();
                mList.setRowItemResId(R.layout.view_text_2_row);
                mList.setData(dialogContents);
                mList.create();
            }
            else if(mType == DialogType.MARKS)
            {
                title.setText(R.string.menu_pause);
                // Marks and highlights come from the reader models for this book id, not from the
                // outline tables.
                List<Mark> marks = Mark.getAll(mBookId);
                createMarks(marks);
                mList.setData(dialogContents);
                mList.create();
            }
            else if(mType == DialogType.NOTES)
            {
                title.setText(R.string.menu_notes);
                List<Highlight> highlights = Highlight.getAll(mBookId);
                createHighLight(highlights);
                mList.setData(dialogContents);
                mList.create();
            }
        }

        private void createHighLight(List<Highlight> highlights) {
            dialogContents.clear();
            for (Highlight h:highlights)
            {
                DialogContent content = new DialogContent();
                content.mType = DialogType.NOTES;
                // The second column shows the creation date, and the title is the highlighted
                // text.
                content.mValue= h.getCreationDate(true);
                content.mTitle = h.getHighlightedContent();
                content.pageNum = getPageFromHighlight(h);
                dialogContents.add(content);
            }
        }

        /**
         * Finds the page holding a highlight's start: same content id, same content type ignoring
         * case, and page start <= highlight start < page end. A page covering 100 to 200 holds a
         * start of 150 but not 200. The first match in the map's iteration order is returned, or 0
         * when nothing matches.
         */
        private int getPageFromHighlight(Highlight highlight)
        {

            for (Map.Entry<Integer,Page> entry : mPages.entrySet())
            {
                Page page = entry.getValue();
                if(page.getContentId().equals(highlight.getContentId())
                        && page.getContentType().equalsIgnoreCase(highlight.getContentType())
                        && page.getStartOffset() <= highlight.getStartOffset()
                        && page.getEndOffset() > highlight.getStartOffset())
                {
                    // start and end are the overlap of the page range and the highlight range.
                    int start = Math.max(page.getStartOffset(),highlight.getStartOffset());
                    int end = Math.min(page.getEndOffset() , highlight.getEndOffset());
                    if(page.getStartOffset() <= start && page.getEndOffset() >= end)
                    {
                        return entry.getKey();
                    }
                }
            }
            return 0;
        }

        private void createMarks(List<Mark> marks) {
            dialogContents.clear();
            String pageLabel = mActivity.getString(R.string.page);
            for (Mark mark:marks)
            {
                DialogContent content = new DialogContent();
                content.mType = DialogType.MARKS;
                content.mValue= mark.getCreationDate(true);
                content.pageNum = getPageFromMark(mark);
                // The title is the page label, a space and the page number; it shows 0 when no
                // page holds the mark.
                content.mTitle = pageLabel + " " +content.pageNum;
                dialogContents.add(content);
            }
        }

        /**
         * Works like the highlight lookup but treats the page end as inclusive and keeps scanning,
         * so the last matching entry in iteration order wins. A start of 200 matches both a page
         * ending at 200 and one starting there.
         */
        private int getPageFromMark(Mark mark)
        {
            int pageNum = 0;
            for (Map.Entry<Integer,Page> entry : mPages.entrySet())
            {
                Page page = entry.getValue();
                if(page.getContentId().equals(mark.getContentId())
                        && page.getContentType().equalsIgnoreCase(mark.getContentType())
                        && page.getStartOffset() <= mark.getStartOffset()
                        && page.getEndOffset() >= mark.getStartOffset())
                {
                    pageNum = entry.getKey();
                }
            }
            return pageNum;
        }

        /**
         * Flattens the outline depth first into rows at levels 1 to 5, indented by 3, 5, 7 and 9
         * leading spaces. Each level passes its own type code, from "I" down to "H5", to the page
         * lookup.
         */
        private void createIndexDialog()
        {
            dialogContents.clear();
            for (Index index:mBookIndexes)
            {
                DialogContent t1 = new DialogContent();
                t1.mTitle= index.getTitle();
                t1.mType = DialogType.INDEX;
                t1.pageNum = getPageNumber("I" ,index.getWebId());
                // The page number is also kept as text for the second column.
                t1.mValue= "" + t1.pageNum;
                t1.level = 1;
                dialogContents.add(t1);
                // The children come from the lists that getData attached to this node.
                List<Chapter> chapters =index.getChapters();
                for (Chapter chapter:chapters)
                {
                    DialogContent t2 = new DialogContent();
                    t2.mTitle= "   "+chapter.getTitle();
                    t2.mType = DialogType.INDEX;
                    t2.pageNum = getPageNumber("C" , chapter.getWebId());
                    t2.mValue= "" + t2.pageNum;
                    t2.level = 2;
                    dialogContents.add(t2);
                    List<Subject> subjects = chapter.getSubjects();
                    for (Subject subject:subjects)
                    {
                        DialogContent t3 = new DialogContent();
                        t3.mTitle = "     "+subject.getTitle();
                        t3.mType = DialogType.INDEX;
                        t3.level = 3;
                        t3.pageNum = getPageNumber("S" , subject.getWebId());
                        t3.mValue = "" + t3.pageNum;
                        dialogContents.add(t3);
                        List<H4> h4s = subject.getH4();
                        for (H4 h4: h4s)
                        {
                            DialogContent t4 = new DialogContent();
                            t4.mTitle = "       "+h4.getTitle();
                            t4.mType = DialogType.INDEX;
                            t4.level = 4;
                            t4.pageNum = getPageNumber("H4" , h4.getWebId());
                            t4.mValue = "" + t4.pageNum;
                            dialogContents.add(t4);
                            List<H5> h5s = h4.getH5();
                            for (H5 h5 : h5s)
                            {
                                DialogContent t5 = new DialogContent();
                                t5.mTitle = "         "+h5.getTitle();
                                t5.mType = DialogType.INDEX;
                                t5.level = 5;
                                t5.pageNum = getPageNumber("H5" , h5.getWebId());
                                t5.mValue = "" + t5.pageNum;
                                dialogContents.add(t5);
                            }
                        }
                    }
                }
            }
        }

        int getPageNumber(String type , int id) {
            return BookContentHelper.getPageNumber(type,id);
        }

        /**
         * Loads the five flat tables for the book and links them bottom up by matching each
         * child's parent id to a parent's web id: H5s into H4s, H4s into subjects, subjects into
         * chapters and chapters into indexes. An H5 with parent id 30 lands under the H4 whose web
         * id is 30. Each parent gets a fresh list, so a second call replaces the lists rather than
         * appending to them. A child whose parent id matches no parent is left out of the outline.
         */
        private void getData(int bookId) {
            mBookIndexes = IndexPersistor.getIndexesOfBook(bookId);
            mBookChapters = ChaptersPersistor.getChaptersOfBook(bookId);
            mBookSubjects = SubjectsPersistor.getSubjectsOfBook(bookId);
            mBookH4s = H4Persistor.getH4sOfBook(bookId);
            mBookH5s = H5Persistor.getH5sOfBook(bookId);
            // With an empty index list nothing is linked, and createIndexDialog then adds no rows.
            if(mBookIndexes!=null &&!mBookIndexes.isEmpty()) {
                for (H4 h : mBookH4s) {
                    List<H5> h5s = new LinkedList<>();
                    for (H5 i : mBookH5s) {
                        if (i.getParentId().equals(h.getWebId())) {
                            h5s.add(i);
                        }
                    }
                    h.setH5(h5s);
                }
                for (Subject s : mBookSubjects) {
                    List<H4> h4s = new LinkedList<>();
                    for (H4 h : mBookH4s) {
                        if (h.getParentId().equals(s.getWebId())) {
                            h4s.add(h);
                        }
                    }
                    s.setH4(h4s);
                }
                for (Chapter c : mBookChapters) {
                    List<Subject> subs = new LinkedList<>();
                    for (Subject s : mBookSubjects) {
                        if (s.getParentId().equals(c.getWebId())) {
                            subs.add(s);
                        }
                    }
                    c.setSubjects(subs);
                }
                for (Index i : mBookIndexes) {
                    List<Chapter> cs = new LinkedList<>();
                    for (Chapter c : mBookChapters) {
                        if (c.getParentId().equals(i.getWebId())) {
                            cs.add(c);
                        }
                    }
                    i.setChapters(cs);
                }
            }
        }

        @Override
        public void show() {
            super.show();
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * INDEX and INDEX_PAGE build the same outline rows and differ only in row layout.
     */
    public enum DialogType
    {
        INDEX ,
        MARKS ,
        NOTES,
        INDEX_PAGE,
    }

    /**
     * One list row: title, type, page number, outline depth and second-column text.
     */
    public static class DialogContent{
        public String mTitle;
        public DialogType mType;
        public int pageNum;
        /**
         * Defaults to 1; only outline rows set deeper levels, up to 5.
         */
        public int level = 1;
        /**
         * Holds the page number as text for outline rows and the creation date for marks and
         * highlights.
         */
        public String mValue;
    }
}
