/*
 * Loads one book's table of contents and shows it as a flat, indented list with page numbers.
 * onCreate reads the book and its index, chapter, subject, H4 and H5 rows through the persistors
 * and links each row to its parent in getData. processTitles then flattens that tree depth-first
 * into TitleBuilder rows. afterInitialize hands those rows to the list once the views are bound,
 * so mBookId must be set before onCreate and the view fields before afterInitialize. While
 * attached, the fragment listens on the EventBus, and a ShowPage event or a back click finishes
 * the holder activity.
 */
package com.evvavik.alqalam.ui.modules.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.app.Events;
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
import com.evvavik.alqalam.ui.modules.activities.IHolderActivity;
import com.evvavik.alqalam.ui.modules.activities.reader.readerUtils.BookContentHelper;
import com.newline.recycleview.LinearDividerItemDecoration;
import com.newline.recycleview.ReadyListView;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

import my.smart.reader.models.DataSource;

import nl.v.TextView;

public class BookIndexFragment extends Fragment {
    Book mBook;
    protected Integer mBookId;
    boolean mShowHeader = true;
    /**
     * Top level of the tree; getData fills it and hangs chapters under each entry.
     */
    List<Index> mBookData;
    /**
     * Rows in display order, filled once in onCreate and shown by afterInitialize.
     */
    List<TitleBuilder> mTitleBuilderList = new LinkedList<>();
    TextView mBack, mTitle;
    ReadyListView mList;
    View mHeader;


    private IHolderActivity mIHolderActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Useful for test to know how much time to take to load
        long startTime = System.currentTimeMillis();
        // Must run before processTitles, which walks the child lists that getData builds.
        getData();
        Log.i("testgetData", "getData:" + (System.currentTimeMillis() - startTime));
        startTime = System.currentTimeMillis();
        // Cleared first so a second onCreate on the same instance does not append every row twice.
        mTitleBuilderList.clear();
        processTitles(mBookData, mTitleBuilderList);
        Log.i("testgetData", "processTitles:" + (System.currentTimeMillis() - startTime));
    }

    /**
     * Expects mHeader, mTitle and mList to be bound and mBook to be loaded before it is called.
     */
    protected void afterInitialize() {
        if (!mShowHeader) {
            mHeader.setVisibility(View.GONE);
        }
        mTitle.setText(mBook.getName());
        mList.setRowItemResId(R.layout.row_book_index);
        mList.addItemDecoration(new LinearDividerItemDecoration(getResources().getDrawable(R.drawable.shape_gray_line)));
        mList.setData(mTitleBuilderList);
        mList.create();
    }

    /**
     * Pre-order traversal: each node is added before its children. For index A with chapters C1
     * (holding subject S1) and C2, the rows come out as A, C1, S1, C2, and each row is indented by
     * its own level.
     */
    private void processTitles(List<? extends DataSource> dataSourceList, List<TitleBuilder> titleBuilderList) {
        for (DataSource dataSource : dataSourceList) {
            titleBuilderList.add(new TitleBuilder(dataSource.getDataSourceTitle(), dataSource.getDataSourceLevel(), BookContentHelper.getPageNumber(dataSource.getDataSourceContentType(), dataSource.getDataSourceContentId())));
            if (dataSource.getDataSourceChilds() != null && !dataSource.getDataSourceChilds().isEmpty()) {
                processTitles(dataSource.getDataSourceChilds(), titleBuilderList);
            }
        }
    }

    protected void backClick() {
        if (mIHolderActivity != null)
            mIHolderActivity.finishActivity();
    }

    /**
     * One list row: the title, the page the entry opens, and the indentation level taken from the
     * node's level.
     */
    public class TitleBuilder {
        public String mTitle;
        public int pageNum, identation;

        public TitleBuilder(String title, int indentation, int pageNum) {
            this.mTitle = title;
            this.identation = indentation;
            this.pageNum = pageNum;
        }
    }

    /**
     * Builds the tree bottom-up by matching each child's parentId to a candidate parent's webId,
     * for example an H5 with parentId 7 goes under the H4 whose webId is 7. Every level scans all
     * candidates, so the cost grows with children times parents. The child lists are set only when
     * the book has index rows.
     */
    private void getData() {
        mBook = BooksPersistor.getBook(mBookId);
        mBookData = IndexPersistor.getIndexesOfBook(mBookId);
        List<Chapter> chaptersList = ChaptersPersistor.getChaptersOfBook(mBookId);
        List<Subject> subjectList = SubjectsPersistor.getSubjectsOfBook(mBookId);
        List<H4> h4List = H4Persistor.getH4sOfBook(mBookId);
        List<H5> h5List = H5Persistor.getH5sOfBook(mBookId);
        if (mBookData != null && !mBookData.isEmpty()) {
            // A fresh list is set on every H4, so an H4 with no matching H5 gets an empty list.
            for (H4 h4 : h4List) {
                List<H5> h5s = new LinkedList<>();
                for (H5 h5 : h5List) {
                    if (h5.getParentId().equals(h4.getWebId())) {
                        h5s.add(h5);
                    }
                }
                h4.setH5(h5s);
            }
            for (Subject subject : subjectList) {
                List<H4> h4s = new LinkedList<>();
                for (H4 h4 : h4List) {
                    if (h4.getParentId().equals(subject.getWebId())) {
                        h4s.add(h4);
                    }
                }
                subject.setH4(h4s);
            }
            for (Chapter chapter : chaptersList) {
                List<Subject> subjects = new LinkedList<>();
                for (Subject subject : subjectList) {
                    if (subject.getParentId().equals(chapter.getWebId())) {
                        subjects.add(subject);
                    }
                }
                chapter.setSubjects(subjects);
            }

            // The last step attaches chapters to the root entries that processTitles starts from.
            for (Index index : mBookData) {
                List<Chapter> chapters = new LinkedList<>();
                for (Chapter chapter : chaptersList) {
                    if (chapter.getParentId().equals(index.getWebId())) {
                        chapters.add(chapter);
                    }
                }
                index.setChapters(chapters);
            }
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement IHolderActivity, or this cast throws
        // ClassCastException.
        mIHolderActivity = (IHolderActivity) activity;
        // Registered here and unregistered in onDetach, so events arrive only while the fragment
        // is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);

        // Cleared so backClick and the event handler do nothing after detach.
        mIHolderActivity = null;
    }

    /**
     * The greenrobot EventBus calls this method on the main thread because of its name. Showing a
     * page closes the index.
     */
    public void onEventMainThread(Events.ShowPage eventShowPage) {
        if (mIHolderActivity != null)
            mIHolderActivity.finishActivity();
    }
}
