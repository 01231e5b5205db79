/*
 * Shows a book as two side-by-side page fragments with a side-menu drawer, or hands the book to
 * the one-page reader when a tablet is in portrait. preInitialize builds the left and right page
 * fragments, and onInitialize places them and the menu fragment into the layout.
 * startConfiguration counts calls and on the second builds one ContentView over both fragments'
 * text, page-number and note views, then loads content with the stored font size and font. Size,
 * font and color changes are always applied to both fragments together. The stop flag, set on
 * redirect or destroy, keeps startConfiguration from building the content view.
 */
package com.evvavik.alqalam.ui.modules.activities.reader;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.ConfigurationOrientation;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.business.app.MyPrefs_;
import com.evvavik.alqalam.business.utils.FontHelper;
import com.evvavik.alqalam.business.utils.Tablet;
import com.evvavik.alqalam.business.utils.Utils;
import com.evvavik.alqalam.data.persistor.preference.MarkHandler;
import com.evvavik.alqalam.ui.modules.activities.reader.callback.SideMenuCallback;
import com.evvavik.alqalam.ui.modules.activities.reader.fragments.ReaderMenuFragment_;
import com.evvavik.alqalam.ui.modules.activities.reader.fragments.ReaderPageFragment;
import com.evvavik.alqalam.ui.modules.activities.reader.fragments.ReaderPageFragment_;
import com.evvavik.alqalam.ui.modules.activities.reader.readerUtils.BookContentHelper;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.Indicator;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.TagBuilder;

import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import my.smart.reader.Callbacks.MarkCallback;
import my.smart.reader.ContentView;
import my.smart.reader.helpers.MarkHelper;
import my.smart.reader.models.Page;

import nl.v.ImageView;
import nl.v.TextView;

public class ReaderTwoPagesActivity extends ReaderBaseActivity {
    DrawerLayout drawerLayout;
    ReaderPageFragment mLeftPage
            ;
    ReaderPageFragment mRightPage
            ;
    /**
     * Number of startConfiguration calls seen so far; init runs only when it reaches exactly 2.
     */
    int fragmentFinished = 0;
    /**
     * Set when the activity is redirected or destroyed; while set, startConfiguration does
     * nothing.
     */
    boolean stop = false;

    @Override
    protected boolean preInitialize() {
        // Cleared here so a fresh initialization can proceed; only transferToCurrentConfiguration
        // and onDestroy set it again.
        stop = false;

        // On a portrait tablet this activity has already started the one-page reader and finished,
        // so no fragments are built and super.preInitialize is skipped.
        if (transferToCurrentConfiguration()) {
            return false;
        }

        mLeftPage = ReaderPageFragment_.builder().build();
        // Only the left page is flagged; the right page keeps the fragment's default side.
        mLeftPage.setIsLeft(true);
        mRightPage = ReaderPageFragment_.builder().build();
        super.preInitialize();
        return true;
    }


    @Override
    protected void onInitialize() {
        // Each page goes into its own container in a separate transaction; commit is asynchronous,
        // so the fragments' views are not ready when this returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.leftPage,mLeftPage).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.rightPage,mRightPage).commit();
        super.onInitialize();

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.navigationViewContent, new ReaderMenuFragment_(),
                        ReaderMenuFragment_.class.getSimpleName())
                .commit();
        // The toolbar's menu button toggles: if the drawer at that gravity is open, all drawers
        // close, otherwise that drawer opens.
        vToolBar.setSideMenuDrawerCallBack(new SideMenuCallback() {
            @Override
            public void openMenu(int gravity) {
                if (drawerLayout.isDrawerOpen(gravity)) {
                    drawerLayout.closeDrawers();
                } else
                    drawerLayout.openDrawer(gravity);
            }

            @Override
            public void closeMenu(int gravity) {
                drawerLayout.closeDrawer(gravity);
            }
        });
    }

    @Override
    protected void onDestroy() {
        stop = true;
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Unless the change redirected to the one-page reader, content is reloaded with the stored
        // font size and font so pages are re-laid out for the new configuration.
        if (!transferToCurrentConfiguration()) {
            MyPrefs_ prefs = BaseApplication.sMyPrefs;
            updateText(prefs.fontSizeDp().get(), FontHelper.Type.valueOf(prefs.fontName().get()), true, false);
        }
    }

    @Override
    public void updateBackColor(Context context, int color) {
        vSideMenu.showContent(true);
        vRootView.setBackgroundColor(color);
        // Text color is the opposite of the background: a black background gives white text, and
        // any other color gives black text.
        int blackColor = ContextCompat.getColor(this,R.color.black) ;
        int whiteColor = ContextCompat.getColor(this, R.color.white);
        updateTextColor(color == blackColor ? whiteColor : blackColor);
    }

    /**
     * The gravity argument is ignored and the END drawer always opens; drawerLayout is null until
     * the views are bound, hence the check.
     */
    @Override
    public void openMenu(int gravity) {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(Gravity.END);
        }
    }

    @Override
    public void closeMenu(int gravity) {
        if (drawerLayout != null)
            drawerLayout.closeDrawers();
    }

    @Override
    protected boolean transferToCurrentConfiguration() {
        // Redirect case: the same book id is passed to the one-page reader, this activity
        // finishes, and stop blocks any pending startConfiguration.
        if (Tablet.isTablet(this) && getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_PORTRAIT) {
            ReaderOnePageActivity_.intent(this).mBookId(mBookId).start();
            finish();
            stop = true;
            return true;
        }
        return false;
    }

    @Override
    protected boolean runSpice() {
        return false;
    }

    @Override
    protected void getPageOfSearchContent(Integer contentID, String searchWord) {
        // A null or empty search word posts nothing.
        if (searchWord == null || searchWord.isEmpty())
            return;

        ConcurrentHashMap<Integer, Page> pages = getContentView().getPages();
        Map<Integer, Pair<Integer, Integer>> map = getContentView().search(searchWord);
        // The search runs before this check; with no laid-out pages nothing is posted.
        if (pages.size() == 0)
            return;
        // Map keys are compared as page numbers; for example with sectionPage 12 and hits iterated
        // as 5, 14, 20, page 14 is posted and the loop ends.
        int sectionPage = BookContentHelper.getPageNumber(contentID);
        for (Map.Entry<Integer, Pair<Integer, Integer>> p : map.entrySet()) {
            // The first hit on or after the page where the content begins, at any level of the
            // contents. Only the first matching entry in map iteration order is posted.
            if (p.getKey() >= sectionPage) {
                EventBus.getDefault().post(new Events.ShowPageWithSearch(p.getKey(), searchWord));
                return;
            }
        }
    }

    @Override
    protected void hideLoading() {
        mLeftPage.hideLoading();
        mRightPage.hideLoading();
    }

    @Override
    protected void showLoading() {
        mLeftPage.showLoading();
        mRightPage.showLoading();
    }

    // Initializes the content view once both page fragments have reported ready.
    public synchronized void startConfiguration() {
        if (stop)
            return;

        // Pre-increment: the first call makes the count 1, the second makes it 2 and runs init,
        // and any later call makes it 3 or more and does nothing.
        if (++fragmentFinished == 2) {
            init();
        }
    }

    @Override
    public void updateText(int fontSizeUnitSP, FontHelper.Type fontType, boolean preview, boolean isWantToDeleteBookpage) {
        // Before reloading, the page now shown, if any, is saved as the book's last position.
        Page currentBookPage = getContentView().getCurrentBookPage();
        if (currentBookPage != null) {
            updateLastPosition(mBookId);
            MarkHandler.storeLastPositionOfBook(this, MarkHelper.createMark(currentBookPage));
        }
        // -1 means use the stored font size; likewise a null font type means use the stored font
        // name.
        if (fontSizeUnitSP == -1)
            fontSizeUnitSP = BaseApplication.sMyPrefs.fontSizeDp().get();

        updateTextSize(fontSizeUnitSP);

        if (fontType == null)
            fontType = FontHelper.Type.valueOf(BaseApplication.sMyPrefs.fontName().get());
        updateTextFont(fontType.getFileName());
        // The same size and font applied to the fragments are passed on, so layout and display
        // match.
        loadContent(mBookId, fontType.getFileName(), fontSizeUnitSP, ConfigurationOrientation.isPortrait(this), vContentView, vIndicator, preview, isWantToDeleteBookpage);

    }

    /**
     * Receives the event posted by getPageOfSearchContent on the main thread and shows that page
     * with the search word, then the side menu's content.
     */
    public void onEventMainThread(Events.ShowPageWithSearch event) {
        vContentView.showPage(event.mPage, event.mWord);
        vSideMenu.showContent(true);
    }

    /**
     * Needs both fragments' views to exist, which is why it runs only from startConfiguration's
     * second call.
     */
    private void init() {
        vIndicator = new Indicator(this, vPageSlider, vPageIndicatorMark, vPageIndicator);
        MyPrefs_ myPrefs = BaseApplication.sMyPrefs;
        vContentView = new ContentView(mBookId, mBookIndexes, getLeftContent(), getRightContent(), getLeftPageNumber(), getRightPageNumber(), getLeftNoteContainer(), getRightNoteContainer(), ConfigurationOrientation.isPortrait(this));
        configureContentView(vContentView, vMark, vIndicator, mTagBuilder, mBookId, myPrefs);
    }

    private TextView getLeftContent() {
        return mLeftPage.getContentView();
    }

    private TextView getRightContent() {
        return mRightPage.getContentView();
    }

    private TextView getLeftPageNumber() {
        return mLeftPage.getPageNumber();
    }

    private TextView getRightPageNumber() {
        return mRightPage.getPageNumber();
    }

    private ViewGroup getLeftNoteContainer() {
        return mLeftPage.getNoteContainer();
    }

    private ViewGroup getRightNoteContainer() {
        return mRightPage.getNoteContainer();
    }

    private void configureContentView(ContentView vContentView, final ImageView vMark, Indicator vIndicator, TagBuilder mTagBuilder, Integer mBookId, MyPrefs_ prefs) {
        vContentView.setTags(mTagBuilder.getHolders(), this);
        vContentView.setMarkCallback(new MarkCallback() {
            @Override
            public void hasMark(boolean hasMark) {
                // With a mark the bookmark view gets the fixed ContentView.MARK_DP_HEIGHT in dp;
                // without one its height returns to WRAP_CONTENT.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vMark.getLayoutParams();
                if (hasMark) {
                    params.height = Utils.getDp(ReaderTwoPagesActivity.this.getBaseContext(), ContentView.MARK_DP_HEIGHT);
                    vMark.setLayoutParams(params);
                    vMark.requestLayout();
                } else {
                    params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    vMark.setLayoutParams(params);
                    vMark.requestLayout();
                }
            }
        });

        setPageChangedCallback(mBookId, vContentView, vIndicator);
        // First content load for this ContentView, in preview mode with the stored font size and
        // font.
        updateText(prefs.fontSizeDp().get(), FontHelper.Type.valueOf(prefs.fontName().get()), true, false);
    }

    private void updateTextColor(int color) {
        mLeftPage.setTextColor(color);
        mRightPage.setTextColor(color);
    }

    private void updateTextSize(int sizeSp) {
        // The size is read as sp, so it scales with the user's system font-size setting.
        mLeftPage.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        mRightPage.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    private void updateTextFont(String font) {
        mLeftPage.setCustomFont(font);
        mRightPage.setCustomFont(font);
    }

}
