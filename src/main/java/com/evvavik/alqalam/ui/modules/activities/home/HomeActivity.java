/*
 * Runs the library's main screen. A filter tab or sort choice is routed through applyTab to the
 * TabsCallback that the current shelf fragment registers. A category or collection held in fields
 * becomes a new shelf fragment built by buildShelf in R.id.content. mLastCheckedId carries the
 * chosen tab across saved state, new intents and list-look switches. mCheckingFromCode lets code
 * change the radio groups without firing their listeners. afterInitialize dereferences the view
 * fields, so it depends on onCreate having looked them up first.
 */
package com.evvavik.alqalam.ui.modules.activities.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.data.persistor.database.models.persons.PersonLanguagePersistor;
import com.evvavik.alqalam.ui.modules.activities.BaseActivity;
import com.evvavik.alqalam.ui.modules.activities.ICallBack;
import com.evvavik.alqalam.ui.modules.activities.booksList.BookListActivity_;
import com.evvavik.alqalam.ui.modules.activities.reader.callback.SideMenuCallback;
import com.evvavik.alqalam.ui.modules.fragments.BooksShelfFragment;
import com.evvavik.alqalam.ui.modules.fragments.BooksShelfFragment_;
import com.evvavik.alqalam.ui.modules.fragments.SearchMenuFragment_;
import com.newline.recycleview.ReadyListView;

import de.greenrobot.event.EventBus;

import nl.v.TextView;

/**
 * The library's main screen: the book shelf with its filter tabs and sort order, the settings menu
 * in the START drawer, and the search panel. Started with a plain Intent: "collectionId" shows the
 * books of one collection, the SHOW_CATEGORY_LIST action (extras mCategoryId, mCategoryName) the
 * books of one category.
 */
public class HomeActivity extends BaseActivity implements SideMenuCallback, ICallBack {

    /**
     * Intent action and extra keys this screen reads in readExtras.
     */
    public static final String SHOW_CATEGORY_LIST = "com.evvavik.alqalam.action.SHOW_CATEGORY_LIST";
    public static final String EXTRA_COLLECTION_ID = "collectionId";
    public static final String EXTRA_CATEGORY_ID = "mCategoryId";
    public static final String EXTRA_CATEGORY_NAME = "mCategoryName";
    /**
     * Bundle key under which the filter tab survives recreation.
     */
    private static final String STATE_LAST_CHECKED_ID = "mLastCheckedId";

    /**
     * The filter tab in use; the shelf fragment writes it when it changes the filter.
     */
    public int mLastCheckedId = R.id.all_books;

    /**
     * Null until a shelf registers. The filter and sort paths skip the callback while it is null.
     */
    private TabsCallback mTabsCallback;

    /**
     * Looked up in onCreate right after setContentView.
     */
    DrawerLayout mDrawerLayout;
    TextView mTitle;
    TextView mListType;
    RadioGroup mTabs;
    RadioGroup mSortGroup;
    View mSearchPanel;
    ReadyListView mPersonList;

    /**
     * A value above 0 means one category's books are shown; 0 means the whole shelf.
     */
    private int mCategoryId;
    private String mCategoryName;
    /**
     * A value above 0 names a collection; 0 means none.
     */
    private int mCollectionId;
    /**
     * Set while the radio groups are checked from code, so their listeners do not act on it.
     */
    private boolean mCheckingFromCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restored before super.onCreate, so the saved tab id is in place for any code reached
        // from there. Defaults to all_books when the key is absent.
        if (savedInstanceState != null) {
            mLastCheckedId = savedInstanceState.getInt(STATE_LAST_CHECKED_ID, R.id.all_books);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_home);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mTitle = findViewById(R.id.title);
        mListType = findViewById(R.id.list_type);
        mTabs = findViewById(R.id.tabs);
        mSortGroup = findViewById(R.id.sort_group);
        mSearchPanel = findViewById(R.id.search_panel);
        mPersonList = findViewById(R.id.person_list);
        // Set once here; applyTab later fills and creates this list.
        mPersonList.setRowItemResId(R.layout.view_person_row);
        onAfterView();
    }

    @Override
    protected boolean preInitialize() {
        super.preInitialize();
        // Applies the chosen language to this screen's resources when they do not carry it yet.
        if (!getResources().getConfiguration().locale.getLanguage()
                .equals(new java.util.Locale(Locale.getCurrentSelectedLanguage()).getLanguage())) {
            Locale.checkLocale(this);
        }
        // Loads the start intent, so mCategoryId and mCollectionId hold its values for buildShelf
        // and updateTitle.
        readExtras(getIntent());
        return true;
    }

    @Override
    protected void afterInitialize() {
        super.afterInitialize();
        findViewById(R.id.home_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMenu(Gravity.START);
            }
        });
        findViewById(R.id.home_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search button toggles the panel. Showing it also asks for search focus
                // through returnFocusToSearch.
                if (mSearchPanel.getVisibility() == View.VISIBLE) {
                    mSearchPanel.setVisibility(View.GONE);
                } else {
                    returnFocusToSearch();
                }
            }
        });
        mListType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleListType();
            }
        });
        mTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ignores changes made by checkSilently, and the NO_ID that clearCheck reports.
                if (mCheckingFromCode || checkedId == View.NO_ID) {
                    return;
                }
                // Picking a tab ends any sort order. It is cleared silently so the sort listener
                // does not reset the tab.
                checkSilently(mSortGroup, View.NO_ID);
                applyTab(checkedId);
            }
        });
        mSortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Example: choosing sort_oldest while on the favorite tab runs showAllBooks,
                // quietly checks all_books, then calls sortOldest on that full list.
                if (mCheckingFromCode || checkedId == View.NO_ID || mTabsCallback == null) {
                    return;
                }
                // A sort order lists all the shelf's books.
                applyTab(R.id.all_books);
                checkSilently(mTabs, R.id.all_books);
                if (checkedId == R.id.sort_newest) {
                    mTabsCallback.sortNewest();
                } else if (checkedId == R.id.sort_oldest) {
                    mTabsCallback.sortOldest();
                } else if (checkedId == R.id.sort_alpha) {
                    mTabsCallback.sortAlpha();
                }
            }
        });
        // Shows the restored tab without firing its listener, so no filter is re-run here.
        checkSilently(mTabs, mLastCheckedId);
        showListTypeLabel();
        updateTitle();

        // After recreation the FragmentManager restores the menu, search and shelf fragments
        // itself, so they are only added when none is present.
        if (getSupportFragmentManager().findFragmentById(R.id.menu_frame) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.menu_frame, SettingsMenuFragment_.builder().build())
                    .replace(R.id.search_panel, SearchMenuFragment_.builder().build())
                    .replace(R.id.content, buildShelf())
                    .commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reached with FLAG_ACTIVITY_REORDER_TO_FRONT, e.g. from a leaf category.
        setIntent(intent);
        readExtras(intent);
        // A new intent always starts on the all-books tab with no sort, showing the new category
        // or collection.
        mLastCheckedId = R.id.all_books;
        checkSilently(mTabs, R.id.all_books);
        checkSilently(mSortGroup, View.NO_ID);
        updateTitle();
        closeMenu(true);
        showFragment(buildShelf());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore the tab after recreation.
        outState.putInt(STATE_LAST_CHECKED_ID, mLastCheckedId);
    }

    @Override
    public void onBackPressed() {
        // Back closes one layer at a time. Example: with a category shown and the search panel
        // open, the first press hides the panel, the second returns to the whole shelf, and the
        // third leaves the screen.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else if (mSearchPanel.getVisibility() == View.VISIBLE) {
            mSearchPanel.setVisibility(View.GONE);
        } else if (mCategoryId > 0) {
            // Back from a category's books returns to the whole shelf.
            showCategory(0, null);
        } else {
            super.onBackPressed();
        }
    }

    public void setTabsCallback(TabsCallback tabsCallback) {
        // Each shelf that registers replaces the previous callback.
        mTabsCallback = tabsCallback;
    }

    /**
     * After a sync the shelf shows all its books again; the tabs follow the id it wrote.
     */
    public void onEventMainThread(Events.UpdateBookFromDatabase event) {
        // The check runs on a later pass of the main loop and is made silently, so applyTab does
        // not fire again.
        mTabs.post(new Runnable() {
            @Override
            public void run() {
                checkSilently(mTabs, mLastCheckedId);
            }
        });
    }

    private void readExtras(Intent intent) {
        // The collection id is read from any intent. The category is only taken for the
        // SHOW_CATEGORY_LIST action and is cleared otherwise, so a plain intent leaves category
        // mode.
        mCollectionId = intent.getIntExtra(EXTRA_COLLECTION_ID, 0);
        if (SHOW_CATEGORY_LIST.equals(intent.getAction())) {
            mCategoryId = intent.getIntExtra(EXTRA_CATEGORY_ID, 0);
            mCategoryName = intent.getStringExtra(EXTRA_CATEGORY_NAME);
        } else {
            mCategoryId = 0;
            mCategoryName = null;
        }
    }

    private Fragment buildShelf() {
        // Builds a fresh fragment each time from the current category and collection ids.
        return BooksShelfFragment_.builder()
                .mIsMainFragment(true)
                .mType(BooksShelfFragment.barType.MAIN.name())
                .mCatId(mCategoryId)
                .mCollectionID(mCollectionId)
                .build();
    }

    private void showCategory(int categoryId, String categoryName) {
        // Passing (0, null) returns to the whole shelf. Both radio groups are reset quietly.
        mCategoryId = categoryId;
        mCategoryName = categoryName;
        mLastCheckedId = R.id.all_books;
        checkSilently(mTabs, R.id.all_books);
        checkSilently(mSortGroup, View.NO_ID);
        updateTitle();
        showFragment(buildShelf());
    }

    private void updateTitle() {
        String title = null;
        if (mCategoryId > 0) {
            title = mCategoryName;
        } else if (mCollectionId > 0) {
            // The collection is stored as a book whose id is shifted by the virtual_collection_id
            // resource. Example: collection 5 is looked up as 5 plus that offset.
            Book collection = BooksPersistor.getBook(mCollectionId + getResources().getInteger(R.integer.virtual_collection_id));
            if (collection != null) {
                title = collection.getName();
            }
        }
        // Falls back to the app name when no title was found or the name is empty, for example a
        // category started without a name extra.
        changeTitle(TextUtils.isEmpty(title) ? getString(R.string.app_name) : title);
    }

    /**
     * Runs the shelf filter of a tab id.
     */
    private void applyTab(int tabId) {
        // Recorded before any early return, so the tab is remembered even while mTabsCallback is
        // null.
        mLastCheckedId = tabId;
        // The authors and translators tabs list persons in place of the shelf; a row opens their books.
        boolean persons = tabId == R.id.authors || tabId == R.id.translators;
        // The person list and the shelf content replace each other in the same space.
        mPersonList.setVisibility(persons ? View.VISIBLE : View.GONE);
        findViewById(R.id.content).setVisibility(persons ? View.GONE : View.VISIBLE);
        if (persons) {
            String language = Locale.getCurrentSelectedLanguage();
            // Lists are loaded for the currently selected language each time the tab is chosen.
            mPersonList.setData(tabId == R.id.authors ? PersonLanguagePersistor.getAllAuthors(language)
                    : PersonLanguagePersistor.getAllTranslators(language));
            mPersonList.create();
            return;
        }
        // Reached only for shelf filters; the person tabs returned above without needing the
        // callback.
        if (mTabsCallback == null) {
            return;
        }
        if (tabId == R.id.text_books) {
            mTabsCallback.showTextBooks();
        } else if (tabId == R.id.downloaded) {
            mTabsCallback.showDownloadedBooks();
        } else if (tabId == R.id.favorite) {
            mTabsCallback.showFavoriteBooks();
        } else {
            // Any other id, including all_books, shows every book.
            mTabsCallback.showAllBooks();
        }
    }

    private void checkSilently(RadioGroup group, int id) {
        // RadioGroup calls its listener inside check and clearCheck, so the flag is set for the
        // whole call.
        mCheckingFromCode = true;
        if (id == View.NO_ID) {
            group.clearCheck();
        } else {
            group.check(id);
        }
        mCheckingFromCode = false;
    }

    /**
     * Switches between the shelf and the list look; the shelf is built again in the new look with
     * the same filter tab.
     */
    private void toggleListType() {
        // isShelf holds the new value of the preference, after flipping it.
        boolean isShelf = !BaseApplication.sMyPrefs.isShelfList().get();
        BaseApplication.sMyPrefs.isShelfList().put(isShelf);
        EventBus.getDefault().post(new Events.UpdateListType(!isShelf));
        showListTypeLabel();
        checkSilently(mSortGroup, View.NO_ID);
        // commitNow swaps in the rebuilt shelf at once, before applyTab reapplies the remembered
        // tab through mTabsCallback.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, buildShelf()).commitNow();
        applyTab(mLastCheckedId);
    }

    /**
     * The button names the look it switches to.
     */
    private void showListTypeLabel() {
        // When the shelf-list preference is true the label offers the list view, and otherwise the
        // shelf view.
        mListType.setText(BaseApplication.sMyPrefs.isShelfList().get() ? R.string.ui_view_list : R.string.ui_view_shelf);
    }

    // SideMenuCallback

    @Override
    public void openMenu(int gravity) {
        // Toggles: the same call opens a closed drawer and closes an open one.
        if (mDrawerLayout.isDrawerOpen(gravity)) {
            mDrawerLayout.closeDrawer(gravity);
        } else {
            mDrawerLayout.openDrawer(gravity);
        }
    }

    @Override
    public void closeMenu(int gravity) {
        mDrawerLayout.closeDrawer(gravity);
    }

    // ICallBack

    /**
     * Opens the book list with the books that match the statement in the given SearchMenuFragment.Type.
     */
    @Override
    public void searchFor(String stmnt, String type) {
        mSearchPanel.setVisibility(View.GONE);
        // The search statement also becomes the list screen's title.
        BookListActivity_.intent(this).mSearchStmnt(stmnt).mSearchType(type).mTitle(stmnt).start();
    }

    @Override
    public void showFragment(Fragment fragment) {
        // commit is asynchronous, so the new fragment appears on a later pass of the main loop.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    @Override
    public void changeTitle(String title) {
        mTitle.setText(title);
    }

    @Override
    public void closeMenu(boolean fromExit) {
        mDrawerLayout.closeDrawer(Gravity.START);
        mSearchPanel.setVisibility(View.GONE);
    }

    /**
     * Shows the books of category id under the given title.
     */
    @Override
    public void updateData(int id, String title) {
        // Routes through showCategory, which also resets the tabs and title.
        showCategory(id, title);
    }

    @Override
    public void returnFocusToSearch() {
        mSearchPanel.setVisibility(View.VISIBLE);
        // The panel is shown first, then SearchRequest is posted on the default EventBus.
        EventBus.getDefault().post(new Events.SearchRequest());
    }
}
