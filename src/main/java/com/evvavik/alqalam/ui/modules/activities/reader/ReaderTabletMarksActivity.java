/*
 * Tablet screen that lists a book's index, marks or notes in one content pane, switched by a
 * TopTextMarksBar. afterInitialize registers itself as the bar's callback, supplies labels mapped
 * to tab types and checks the index tab. Each show method swaps in a list fragment for mBookId.
 * Any ShowPage event finishes the screen.
 */
package com.evvavik.alqalam.ui.modules.activities.reader;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.ui.modules.activities.ActionBarActivity;
import com.evvavik.alqalam.ui.modules.activities.IHolderActivity;
import com.evvavik.alqalam.ui.modules.activities.reader.fragments.BookTextListFragment;
import com.evvavik.alqalam.ui.modules.activities.reader.fragments.BookTextListFragment_;
import com.evvavik.alqalam.ui.widgets.TopTextMarksBar;

import java.util.LinkedHashMap;
import java.util.Map;

public class ReaderTabletMarksActivity extends ActionBarActivity implements TopTextMarksBar.ICallBack, IHolderActivity {
    Integer mBookId;

    protected TopTextMarksBar mBottomBar;

    /**
     * LinkedHashMap keeps insertion order, so the bar receives notes, marks and index in that
     * order.
     */
    Map<String, Integer> mStrings = new LinkedHashMap<String, Integer>();

    protected void afterInitialize() {
        mBottomBar.setmCallBacks(this);
        mStrings.put(getString(R.string.menu_notes), TopTextMarksBar.NOTS);
        mStrings.put(getString(R.string.menu_pause), TopTextMarksBar.MARKS);
        mStrings.put(getString(R.string.menu_index), TopTextMarksBar.INDEX);

        mBottomBar.setViews(mStrings);
        mBottomBar.check(R.id.index);
    }

    @Override
    public void showIndex() {
        // Each tab switch replaces the content pane with a new list fragment of the matching type
        // for mBookId.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, BookTextListFragment_.builder().mTYpe(BookTextListFragment.FragmentType.INDEX_PAGE).mBookID(mBookId).build()).commit();
    }

    @Override
    public void showMarks() {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, BookTextListFragment_.builder().mTYpe(BookTextListFragment.FragmentType.MARKS).mBookID(mBookId).build()).commit();
    }

    @Override
    public void showNotes() {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, BookTextListFragment_.builder().mTYpe(BookTextListFragment.FragmentType.NOTES).mBookID(mBookId).build()).commit();
    }

    public void backClick() {
        finish();
    }

    @Override
    public void finishActivity() {
        backClick();
    }

    /**
     * Choosing a page from any list finishes this screen.
     */
    public void onEventMainThread(Events.ShowPage event) {
        finish();
    }

}
