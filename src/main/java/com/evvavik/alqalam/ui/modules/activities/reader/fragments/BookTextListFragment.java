/*
 * Builds the rows of a book's index, mark or highlight list for a ReadyListView, picking the list
 * from mTYpe. initList sets the empty view, row layout and divider. Then one of createIndexDialog,
 * createMarks or createHighLight refills the shared mDialogContents, and the list is created from
 * it. For the index, getData first loads the indexes, chapters and subjects of mBookID and links
 * them into a tree by parent id, which processData then flattens. mList, mHeader, mTYpe, mBookID
 * and isHeaderShown must be set before initList runs.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.fragments;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.data.persistor.database.models.Chapter;
import com.evvavik.alqalam.data.persistor.database.models.Index;
import com.evvavik.alqalam.data.persistor.database.models.Subject;
import com.evvavik.alqalam.data.persistor.database.models.chapter.ChaptersPersistor;
import com.evvavik.alqalam.data.persistor.database.models.index.IndexPersistor;
import com.evvavik.alqalam.data.persistor.database.models.subject.SubjectsPersistor;
import com.evvavik.alqalam.ui.modules.activities.reader.readerUtils.BookContentHelper;
import com.newline.recycleview.LinearDividerItemDecoration;
import com.newline.recycleview.ReadyListView;

import java.util.LinkedList;
import java.util.List;

import my.smart.reader.models.DataSource;
import my.smart.reader.models.Highlight;
import my.smart.reader.models.Mark;

public class BookTextListFragment extends Fragment {


    /**
     * Chooses both the empty layout and the row builder in initList; a null value shows the
     * generic empty view and builds no rows.
     */
    public FragmentType mTYpe ;

    ReadyListView mList;


    public boolean isHeaderShown = false;

    View mHeader;




    /**
     * Unboxed to int when passed to getData, so it must be non-null for the index list.
     */
    public Integer mBookID;

    public enum FragmentType{
        MARKS ,  NOTES , INDEX_PAGE
    }





    /**
     * The single row list handed to mList; each builder clears it before adding, so it holds only
     * the rows of the latest build.
     */
    List<FragmentContent> mDialogContents = new LinkedList<FragmentContent>();

    List<Index> mBookIndexes ;
    List<Chapter> mBookChapters ;
    List<Subject> mBookSubjects;


    protected void initList(){

        if(!isHeaderShown)
           mHeader.setVisibility(View.GONE);

        if(mTYpe == FragmentType.MARKS)
            mList.setEmptyViewRes(R.layout.empty_mark_view);
        else if(mTYpe == FragmentType.NOTES)
            mList.setEmptyViewRes(R.layout.empty_note_view);
        else
        mList.setEmptyViewRes(R.layout.empty_view);

        mList.setRowItemResId(R.layout.view_text_3_row);


        mList.addItemDecoration(new LinearDividerItemDecoration(getResources().getDrawable(R.drawable.shape_gray_line)));


        // getData must run first, since createIndexDialog walks the mBookIndexes that it loads.
        if(mTYpe == FragmentType.INDEX_PAGE ) {

            getData(mBookID);
            createIndexDialog();

             mList.setRowItemResId(R.layout.view_text_3_row);
            mList.setData(mDialogContents);
            mList.create();

        }
        else if(mTYpe == FragmentType.MARKS )
        {
            createMarks(Mark.getAll(mBookID));
            mList.setData(mDialogContents);
            mList.create();
        }
        else if(mTYpe == FragmentType.NOTES )
        {
            createHighLight(Highlight.getAll(mBookID));
            mList.setData(mDialogContents);
            mList.create();
        }
    }

    private void  getData(int bookId)
    {
        mBookIndexes = IndexPersistor.getIndexesOfBook(bookId);
        mBookChapters = ChaptersPersistor.getChaptersOfBook(bookId);
        mBookSubjects = SubjectsPersistor.getSubjectsOfBook(bookId);

        // Linking happens only when the book has indexes; without them the chapters get no subject
        // lists.
        if(mBookIndexes!=null && !mBookIndexes.isEmpty())
        {

            // A subject joins a chapter when its parent id equals the chapter's web id. Subjects
            // are attached before chapters go to indexes, so each index ends up holding a full
            // three-level tree.
            for (Chapter chapter : mBookChapters) {
                List<Subject> chapterSubjects = new LinkedList<Subject>();
                for (Subject subject: mBookSubjects) {
                    if(subject.getParentId().equals(chapter.getWebId()))
                        chapterSubjects.add(subject);

                }
                chapter.setSubjects(chapterSubjects);
            }



            for (Index index : mBookIndexes) {
                List<Chapter> indexChapters = new LinkedList<Chapter>();
                for (Chapter chapter : mBookChapters) {
                    if (chapter.getParentId().equals(index.getWebId()))
                        indexChapters.add(chapter);

                }
                index.setChapters(indexChapters);
            }



        }

    }

    private void createIndexDialog(){
        mDialogContents.clear();
        processData(mBookIndexes);
    }


    /**
     * Flattens the tree depth-first, adding each node before its children: an index I1 with
     * chapters C1 (subject S1) and C2 yields rows I1, C1, S1, C2.
     */
    private void processData(List<? extends DataSource> dataSources){
        for (DataSource dataSource : dataSources) {
            FragmentContent content = new FragmentContent();
            // Level 3 gets three leading spaces, level 2 gets two, and any other level gets one.
            String indent =((dataSource.getDataSourceLevel()==3)? "   "  : ((dataSource.getDataSourceLevel()==2) ? "  " : " " ));
            content.mTitle = indent+dataSource.getDataSourceTitle();
            content.mType = FragmentType.INDEX_PAGE;
            content.mValue = "";

            int pageNumber = BookContentHelper.getPageNumber(dataSource.getDataSourceContentType(),dataSource.getDataSourceContentId());
            content.pageNum = pageNumber;
            // Appending the int to the empty string gives the page as text, e.g. 12 becomes "12".
            content.mValue+=pageNumber;
            content.level = dataSource.getDataSourceLevel();
            mDialogContents.add(content);
            if(dataSource.getDataSourceChilds()!=null && !dataSource.getDataSourceChilds().isEmpty())
                  processData(dataSource.getDataSourceChilds());
        }
    }

    private void createMarks(List<Mark> input){
        mDialogContents.clear();

        // Each mark row is titled with the localized page word, a space and its page number, and
        // carries the creation date as its value.
        String prefix =getString(R.string.page);
        for (Mark mark : input) {
            FragmentContent content = new FragmentContent();
            content.mType = FragmentType.MARKS;
            content.mValue = mark.getCreationDate(true);
            content.pageNum = BookContentHelper.getPageNumber(mark.getContentType(), mark.getContentId(), mark.getStartOffset(), mark.getEndOffset());
            content.mTitle = prefix +" "+ content.pageNum;
            mDialogContents.add(content);
        }
    }


    private void createHighLight(List<Highlight> input){
        mDialogContents.clear();

        for (Highlight highlight : input) {
            FragmentContent content = new FragmentContent();
            content.mType = FragmentType.NOTES;
            content.mValue = highlight.getCreationDate(true);
            // Unlike marks, highlight rows use the highlighted text itself as the title.
            content.mTitle = highlight.getHighlightedContent();
            content.pageNum = BookContentHelper.getPageNumber(highlight.getContentType(), highlight.getContentId(), highlight.getStartOffset(), highlight.getEndOffset());

            mDialogContents.add(content);
        }
    }


    /**
     * One list row; level stays 1 except for index rows, which copy the node's level.
     */
    public static class FragmentContent{
        public String mTitle;
        public FragmentType mType;
        public String mValue;
        public int pageNum;
        public int level =1 ;
    }
}
