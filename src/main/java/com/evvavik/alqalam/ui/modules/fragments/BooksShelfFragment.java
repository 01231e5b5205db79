/*
 * Shows a fragment's book list as a grid of wooden shelves or as a plain list, and lets its host
 * activity switch the view to all, text, downloaded or favourite books or re-sort it. initData
 * loads mBooks once per retained instance, either from the category/person/collection filter, from
 * a numeric id lookup, or from a text search done by getWithSearch. Every view and sort method
 * rebuilds tempBooks, the list handed to the ReadyListView in afterView, then refreshes the
 * RecyclerView tag and the adapter. EventBus registration runs from onAttach to onDetach, and the
 * onEventMainThread handlers reload the data, refresh the list or stop the swipe-refresh spinner.
 */
package com.evvavik.alqalam.ui.modules.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.business.app.UpdateBooksHelper;
import com.evvavik.alqalam.business.utils.PdfFile;
import com.evvavik.alqalam.business.utils.Utils;
import com.evvavik.alqalam.data.persistor.database.models.Language.language;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.evvavik.alqalam.data.persistor.database.models.book.BookSortHelper;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.ui.modules.activities.booksList.BookListActivity;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;
import com.evvavik.alqalam.ui.modules.activities.home.TabsCallback;
import com.newline.recycleview.ReadyListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.v.FrameLayout;
import nl.v.ImageView;

public class BooksShelfFragment extends Fragment implements TabsCallback {
    private static final String TAG = BooksShelfFragment.class.getName();

    /**
     * The views below must be bound before afterView runs, because initUI and showFrames use them
     * without null checks.
     */
    protected ReadyListView mList;
    ImageView mShelfContainer;
    BookListActivity mBookListActivity;
    HomeActivity mHomeActivity;
    protected String mType;

    protected int mCollectionID;

    protected int mCatId;
    protected String mSearchType;
    protected String mSearchStmnt;
    protected int personId;
    protected boolean mIsDeleteToolBar = false;
    protected boolean mIsMainFragment = false;
    /**
     * Full result of the last load; the show and sort methods only copy or filter from it, and
     * never change it.
     */
    private List<Book> mBooks = new ArrayList<>();
    /**
     * Filtered or sorted copy of mBooks. This same instance is passed to mList.setData, so it is
     * cleared and refilled in place rather than replaced.
     */
    private List<Book> tempBooks = new LinkedList<>();
    /**
     * Static, so the first-row shelf position and row height are shared by every instance and
     * measured only once, while mDiffer is still zero.
     */
    private static int mTop;
    private int mRight = 0;
    private int mBottom = 0;
    private int mLeft = 0;
    private static int mDiffer;
    /**
     * Static selection and deletion state read by other classes. RefreshAfterDelete clears and
     * nulls the set, and onDetach turns the flag off.
     */
    public static Set<Integer> sSelectedIds;
    public static boolean sShowDeletion;

    SimpleDividerItemDecoration mDividerItemDecoration;
    FrameLayout mBackGround;

    ImageView shelf_left_shadow_pic;
    ImageView shelf_right_shadow_pic;



    public enum barType {
        MAIN,
        ALPHA
    }
    protected void afterView() {

        // Swipe-to-refresh only asks UpdateBooksHelper to check for updates; the spinner is
        // stopped later by the StopRefresh event.
        if (getResources().getBoolean(R.bool.CAN_REFRESH_BOOKS)) {
            mList.enableSwipeToRefresh();
            mList.getmSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    UpdateBooksHelper.checkUpdate(getActivity());
                }
            });
        } else {
            mList.disableSwipeToRefresh();
        }

        // initUI must run before setData and create so the row layout and layout manager are set
        // first. In delete mode the list then opens on downloaded books.
        sShowDeletion = mIsDeleteToolBar;
        initUI();
        mList.setData(tempBooks);
        mList.create();
        updateListTag();
        if (mIsDeleteToolBar) {
            showDownloadedBooks();
        }

    }

    /**
     * Stores the ids of the shown books, skipping null ids, as the RecyclerView's tag. Every
     * method that refills tempBooks calls this so the tag matches what is on screen.
     */
    private void updateListTag() {
        List<Integer> bookIds = new LinkedList<>();
        for (Book book : tempBooks) {
            if (book.getId() != null)
                bookIds.add(book.getId());
        }
        mList.getmRecyclerView().setTag(bookIds);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps mBooks across configuration changes, so initData is not
        // repeated then.
        setRetainInstance(true);
        mDividerItemDecoration = new SimpleDividerItemDecoration(getActivity());
        initData(getContext());

    }

    private void initData(Context context) {
        // TextUtils.isEmpty is true for both null and "", so a fragment with no search statement
        // loads by category, person and collection. The language argument is the current language
        // only when HAS_LANGUAGE_FILTER is set; otherwise the locale-specific filter runs on the
        // result.
        if (TextUtils.isEmpty(mSearchStmnt)) {
            mBooks = BooksPersistor.filter(context, mCatId, personId, mSearchStmnt, mSearchType,getActivity().getResources().getBoolean(R.bool.HAS_LANGUAGE_FILTER)?Locale.getCurrentSelectedLanguage():"",mCollectionID);
            if (!getActivity().getResources().getBoolean(R.bool.HAS_LANGUAGE_FILTER))
                mBooks = BooksPersistor.filterBooksForspecialLocal(mBooks);

        } else {
            // A statement of only digits with an optional sign, such as "42" or "-3", is treated
            // as a book id and gives at most one book. A failed lookup is logged and leaves the
            // list empty.
            if (mSearchStmnt.matches("^[+-]?\\d+$")) {
                try {
                    Book book = BooksPersistor.getBook(Integer.parseInt(mSearchStmnt));
                    mBooks.clear();
                    if (book != null)
                        mBooks.add(book);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            } else {
                // Combining marks (\p{M}) are removed from the query, as getWithSearch also
                // removes them from book names, so accented and plain text compare equal.
                mBooks = getWithSearch(mSearchStmnt.replaceAll("\\p{M}", ""), mSearchType, BooksPersistor.getAllBooks(context,getActivity().getResources().getBoolean(R.bool.HAS_LANGUAGE_FILTER)?Locale.getCurrentSelectedLanguage():""));
            }
        }
        tempBooks.clear();
        tempBooks.addAll(BookSortHelper.getSortedBooks(BookSortHelper.getSortedBooks(mBooks)));
    }

    /**
     * Reloads from the database and resets the view to all books, so any text, downloaded or sort
     * view chosen before is dropped.
     */
    public void onEventMainThread(Events.UpdateBookFromDatabase event) {
        initData(getContext());
        showAllBooks();
    }

    private void initUI() {
        // Shelf mode uses a grid with shelf_book_num columns over the shelf background, and list
        // mode uses a linear list on white.
        if (BaseApplication.sMyPrefs.isShelfList().get()) {
            mBackGround.setBackgroundResource(R.drawable.bg_book_shelf);
            mList.setEmptyViewRes(R.layout.view_empty_shelf);
            mList.setRowItemResId(R.layout.view_shelf_book);

            // Removing the decoration before adding it keeps repeated initUI calls from drawing
            // each shelf twice.
            mList.getmRecyclerView().removeItemDecoration(mDividerItemDecoration);
            mList.addItemDecoration(mDividerItemDecoration);
            mList.setLayOutManagetType(ReadyListView.ManagerType.GRID, getResources().getInteger(R.integer.shelf_book_num), 1, false);

            showFrames(true);

        } else {
            showFrames(false);
            mBackGround.setBackgroundColor(Color.WHITE);
            mList.setRowItemResId(R.layout.view_list_book);
            mList.setLayOutManagetType(ReadyListView.ManagerType.LINEAR, 0, 1, false);
        }

    }

    /**
     * Draws a shelf image under each row of the grid. The shelf spans the parent's width plus 4dp
     * on each side, and its top sits 1dp above the child's bottom less its top padding.
     */
    public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
        private Drawable mDivider;

        public SimpleDividerItemDecoration(Context context) {
            mDivider = getResources().getDrawable(R.drawable.img_shelf);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getLeft() - parent.getPaddingLeft()-Utils.getDp(getActivity(),4);
            int right = parent.getWidth() + parent.getPaddingRight() + Utils.getDp(getActivity(),4);
            int top = 0;
            int bottom = 0;

            int childCount = parent.getChildCount();
            // Takes the metrics from the first child once. For example, a first child with bottom
            // 200, top padding 10 and 1dp equal to 3px gives top 187 and mDiffer 200.
            if(childCount > 0 && mDiffer == 0){
                final View child = parent.getChildAt(0);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                        .getLayoutParams();
                top = child.getBottom() - child.getPaddingTop()-Utils.getDp(getActivity(),1);
                bottom = top + mDivider.getIntrinsicHeight();
                mTop = top;
                mRight = right;
                mBottom = bottom;
                mLeft = left;
                mDiffer = child.getHeight();
                Log.i("shelfFirst", "mDiffer:"+mDiffer + ",left:" + left + ",top:" + top + ",right:" + right + ",bottom:" + bottom + ",");

            }
            // no children yet: draw shelves from the remembered first-row metrics
            if(childCount == 0){
                // With no children, 30 shelves are drawn every mDiffer pixels from mTop, so with
                // the numbers above the tops are 187, 387, 587 and so on. If nothing was ever
                // measured both values are zero and all 30 are drawn at the top.
                for (int i = 0; i < 30  ; i++) {

                    top = mTop + mDiffer * i;
                    bottom = top + mDivider.getIntrinsicHeight();
                    Log.i("shelf0", "mDiffer:" + mDiffer + ",left:" + left + ",top:" + top + ",right:" + right + ",bottom:" + bottom + ",");
                    mDivider.setBounds(left, top, right, bottom);
                    mDivider.draw(c);
                }
                return;
            }
            // Each child gets a shelf under its own bottom edge, so in a grid the cells of one row
            // draw the same shelf over each other.
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                top = child.getBottom() - child.getPaddingTop()-Utils.getDp(getActivity(),1);
                bottom = top + mDivider.getIntrinsicHeight();
                Log.i("shelfN", "mDifferH:"+child.getHeight() + ",left:" + left + ",top:" + top + ",right:" + right + ",bottom:" + bottom + ",");
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }


            // fill the space below the last row with empty shelves
            if(childCount > 0 && childCount <= 30){

                int padding = 1;
                final View child = parent.getChildAt(childCount-1);

                top = child.getBottom() + child.getMeasuredHeight()*padding - child.getPaddingTop()-Utils.getDp(getActivity(),1);
                bottom = top + mDivider.getIntrinsicHeight();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);

                top = child.getBottom()+ child.getMeasuredHeight()*2 - child.getPaddingTop()-Utils.getDp(getActivity(),1);
                bottom = top + mDivider.getIntrinsicHeight();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);

                for (int i = padding; i < 15; i++) {

                    top = child.getBottom()+ child.getMeasuredHeight()*i - child.getPaddingTop()-Utils.getDp(getActivity(),1);
                    bottom = top + mDivider.getIntrinsicHeight();
                    mDivider.setBounds(left, top, right, bottom);
                    mDivider.draw(c);
                }
            }

        }
    }

    /**
     * Hiding the frames also removes the list's padding and margins so the plain list fills the
     * fragment. Showing them leaves the padding and margins as they are.
     */
    private void showFrames(boolean showFrames) {
        mShelfContainer.setVisibility(showFrames?View.VISIBLE:View.GONE);
        shelf_right_shadow_pic.setVisibility(showFrames?View.VISIBLE:View.GONE);
        shelf_left_shadow_pic.setVisibility(showFrames?View.VISIBLE:View.GONE);
        if(!showFrames){
            mList.setPadding(0,0,0,0);
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mList.getLayoutParams();
            mlp.setMargins(0, 0, 0, 0);
        }
    }

    @Override
    public void showAllBooks() {
        // Sorts from mBooks, so this undoes any text, downloaded or custom sort view.
        setCheckedId(R.id.all_books);
        tempBooks.clear();
        tempBooks.addAll(BookSortHelper.getSortedBooks(mBooks));
        updateListTag();
        mList.getCycleAdapter().notifyDataSetChanged();
    }

    @Override
    public void showTextBooks() {
        tempBooks.clear();
        setCheckedId(R.id.text_books);
        for (Book book : mBooks) {
            if (book.isHasTextContent()) {
                tempBooks.add(book);
            }
        }
        updateListTag();
        mList.getCycleAdapter().notifyDataSetChanged();
    }

    @Override
    public void showDownloadedBooks() {
        // Collections are not downloads themselves. Their members are loaded by a collection id
        // equal to the book's id minus the virtual_collection_id resource, and a book counts as
        // downloaded if its id is in PdfFile's id list or the persistor reports it.
        setCheckedId(R.id.downloaded);

        tempBooks.clear();
        List<Integer> idsList = PdfFile.getIdsList();
        List<Book> downloadedBooks = new LinkedList<>();
        for (Book book : mBooks) {
            if (book.isCollection()) {
                List<Book> list = BooksPersistor.filter(getActivity(), -1, -1, "", "",Locale.getCurrentSelectedLanguage(), (book.getId()-getContext().getResources().getInteger(R.integer.virtual_collection_id)));
                for (Book b : list) {
                    if (idsList.contains(b.getId()) || BooksPersistor.isDownloaded(b.getId())) {
                        downloadedBooks.add(b);
                    }
                }
            }
            if (idsList.contains(book.getId()) || BooksPersistor.isDownloaded(book.getId())) {
                downloadedBooks.add(book);
            }
        }
        tempBooks.addAll(BookSortHelper.getSortedBooks(downloadedBooks));
        updateListTag();
        mList.getCycleAdapter().notifyDataSetChanged();
    }

    @Override
    public void showFavoriteBooks() {
        setCheckedId(R.id.favorite);
        tempBooks.clear();
        // Favourites come from the persistor directly, not from mBooks, so they ignore the
        // category, collection and search this fragment was built with.
        tempBooks.addAll(BooksPersistor.getFavouriteBooks(getContext(),(getActivity().getResources().getBoolean(R.bool.HAS_LANGUAGE_FILTER)?Locale.getCurrentSelectedLanguage():"")));
        updateListTag();
        mList.getCycleAdapter().notifyDataSetChanged();
    }

    /**
     * The sort methods start again from all of mBooks, so a filter picked before is lost. Unlike
     * the show methods they do not call setCheckedId. Ids 3, 7, 5 give 7, 5, 3 here.
     */
    @Override
    public void sortNewest() {
        tempBooks.clear();
        tempBooks.addAll(mBooks);
        Collections.sort(tempBooks, new Comparator<Book>() {
            @Override
            public int compare(Book lhs, Book rhs) {
                return rhs.getId().compareTo(lhs.getId());
            }
        });
        updateListTag();
        mList.getCycleAdapter().notifyDataSetChanged();
    }

    @Override
    public void sortOldest() {
        tempBooks.clear();
        tempBooks.addAll(mBooks);
        Collections.sort(tempBooks, new Comparator<Book>() {
            @Override
            public int compare(Book lhs, Book rhs) {
                return rhs.getId().compareTo(lhs.getId());
            }
        });
        Collections.reverse(tempBooks);
        updateListTag();
        mList.getCycleAdapter().notifyDataSetChanged();
    }

    @Override
    public void sortAlpha() {
        tempBooks.clear();
        tempBooks.addAll(mBooks);
        Collections.sort(tempBooks, new Comparator<Book>() {
            @Override
            public int compare(Book lhs, Book rhs) {
                return rhs.getName().compareTo(lhs.getName());
            }
        });
        Collections.reverse(tempBooks);
        updateListTag();
        mList.getCycleAdapter().notifyDataSetChanged();
    }


    @Override
    public void onDetach() {
        // Unregisters from EventBus to match the registration in onAttach.
        super.onDetach();
        EventBus.getDefault().unregister(this);
        sShowDeletion = false;
        mHomeActivity = null;

    }

    public void onEventMainThread(Events.RefreshList event) {
        Log.d(TAG, "onRefreshList CALLED: ");
        mList.getCycleAdapter().notifyDataSetChanged();
    }

    public void onEventMainThread(Events.StopRefresh event) {
        if (mList.getmSwipeRefreshLayout() != null)
            mList.getmSwipeRefreshLayout().setRefreshing(false);
    }

    /**
     * In the delete screen the downloaded list is rebuilt at once. Elsewhere only the static
     * deletion flag is set.
     */
    public void onEventMainThread(Events.RefreshAfterDelete event) {
        if (mIsDeleteToolBar) {
            showDownloadedBooks();

        } else {
            sShowDeletion = true;
        }

        if (sSelectedIds != null)
            sSelectedIds.clear();
        sSelectedIds = null;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventBus.getDefault().register(this);
        if (activity instanceof HomeActivity) {
            mHomeActivity = (HomeActivity) activity;
            mHomeActivity.setTabsCallback(this);
        } else if (activity instanceof BookListActivity) {
            mBookListActivity = (BookListActivity) activity;
            mBookListActivity.setTabsCallback(this);
        }
    }

    /**
     * Only a HomeActivity host records the checked tab. Under a BookListActivity this does
     * nothing.
     */
    public void setCheckedId(int viewId) {
        if (mHomeActivity != null)
            mHomeActivity.mLastCheckedId = viewId;
    }

    /**
     * Matches books by name with patterns from Utils.getRegexForWord after marks are removed. A
     * type other than EXACT, ANY_WORD or ALL_WORD, or a null book list, returns an empty list.
     */
    private List<Book> getWithSearch(String search, String type, List<Book> books) {
        List<Book> filteredBooks = new LinkedList<>();
        if (books == null)
            return filteredBooks;

        Pattern pattern;
        String[] searchWords = search.split("\\s");
        // EXACT compiles one pattern from the whole query without the case-insensitive flag and
        // tests it against the whole name.
        if (type.equalsIgnoreCase(SearchMenuFragment.Type.EXACT.name())) {
            pattern = Pattern.compile(Utils.getRegexForWord(search));
            for (Book book : books) {
                String whole = book.getName().replaceAll("\\p{M}", "");
                Matcher matcher = pattern.matcher(whole);
                if (matcher.find())
                    filteredBooks.add(book);
            }

        } else if (type.equalsIgnoreCase(SearchMenuFragment.Type.ANY_WORD.name())) {
            // ANY_WORD adds a book once when any query word's pattern finds a match in any word of
            // its name. When HAS_BOOK_LANGUAGE_ON_COVER is set, a match in any word of the book's
            // language name also counts. These patterns are case-insensitive.
            List<Pattern> patterns = new ArrayList<>();
            for (int x = 0; x < searchWords.length; x++) {
                patterns.add(Pattern.compile(Utils.getRegexForWord(searchWords[x]), Pattern.CASE_INSENSITIVE));
            }

            for (Book b : books) {
                String[] name = b.getName().replaceAll("\\p{M}", "").split("\\s");
                language languageOfBook=language.getLanguage(getContext(),b.getLanguageKey());
                String[] bookLanguage=languageOfBook.getLanguageName().replaceAll("\\p{M}", "").split("\\s");


                for (Pattern p : patterns) {
                    boolean matched = false;
                    for (int x = 0; x < name.length; x++) {
                        Matcher matcher = p.matcher(name[x]);

                        if (matcher.find()) {
                            matched = true;
                            filteredBooks.add(b);
                            break;
                        }
                    }
                    if (getContext().getResources().getBoolean(R.bool.HAS_BOOK_LANGUAGE_ON_COVER))
                    for (int x = 0; x < bookLanguage.length; x++) {
                        Matcher matcher = p.matcher(bookLanguage[x]);

                        if (matcher.find()) {
                            matched = true;
                            // The contains check stops a book whose name and language name both
                            // matched from being added twice.
                            if (!filteredBooks.contains(b))
                                filteredBooks.add(b);
                            break;
                        }
                    }

                    if (matched) {
                        break;
                    }
                }
            }


        } else if (type.equalsIgnoreCase(SearchMenuFragment.Type.ALL_WORD.name())) {
            // ALL_WORD keeps a book only when every query word's pattern finds a match in some
            // word of its name. For the query "holy book", a name that matches only the first
            // pattern is dropped. The language name is not checked, and these patterns are
            // case-sensitive.
            List<Pattern> patterns = new ArrayList<>();
            for (int x = 0; x < searchWords.length; x++) {
                patterns.add(Pattern.compile(Utils.getRegexForWord(searchWords[x])));
            }

            for (Book b : books) {
                boolean allMatched = true;
                String[] name = b.getName().replaceAll("\\p{M}", "").split("\\s");
                for (Pattern p : patterns) {
                    boolean matched = false;
                    for (int x = 0; x < name.length; x++) {
                        Matcher matcher = p.matcher(name[x]);

                        if (matcher.find()) {
                            matched = true;
                            break;
                        }
                    }
                    if (!matched) {
                        allMatched = false;
                        break;
                    }
                }
                if (allMatched)
                    filteredBooks.add(b);
            }

        }

        return filteredBooks;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the visible rows on return so they reflect changes made while the fragment was
        // paused, without reloading mBooks.
        mList.getCycleAdapter().notifyDataSetChanged();
    }
}
