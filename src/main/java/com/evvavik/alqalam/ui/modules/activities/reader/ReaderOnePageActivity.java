/*
 * Single-page book reader that hands off to the two-page reader on a tablet in landscape, and
 * otherwise sets up and drives one paginated text view. preInitialize and onConfigurationChanged
 * both run transferToCurrentConfiguration, which starts ReaderTwoPagesActivity_ with the same book
 * id, content id and search word, then finishes this activity. onInitialize builds the drawer
 * menu, toolbar, selection handler, page indicator and ContentView, then configureContentView
 * attaches tags, page number, notes and mark callback and ends in updateText. updateText saves the
 * current position, applies font size and face, and calls loadContent. EventBus handlers move
 * ContentView to a requested page and close dialogs and drawers, or show download progress for
 * this book.
 */
package com.evvavik.alqalam.ui.modules.activities.reader;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.ConfigurationOrientation;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.business.app.MyPrefs_;
import com.evvavik.alqalam.business.utils.FontHelper;
import com.evvavik.alqalam.business.utils.PdfFile;
import com.evvavik.alqalam.business.utils.Tablet;
import com.evvavik.alqalam.business.utils.Utils;
import com.evvavik.alqalam.data.persistor.database.models.Index;
import com.evvavik.alqalam.data.persistor.preference.MarkHandler;
import com.evvavik.alqalam.ui.modules.activities.reader.callback.SideMenuCallback;
import com.evvavik.alqalam.ui.modules.activities.reader.fragments.ReaderMenuFragment_;
import com.evvavik.alqalam.ui.modules.activities.reader.readerUtils.BookContentHelper;
import com.evvavik.alqalam.ui.modules.activities.reader.readerUtils.GesturesUtils;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.ArrowKeyMovementMethod;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.HighlightHandler;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.Indicator;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.TagBuilder;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.TextDialogs;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import my.smart.reader.Callbacks.MarkCallback;
import my.smart.reader.ContentView;
import my.smart.reader.helpers.MarkHelper;
import my.smart.reader.models.Page;

import nl.v.ImageView;
import nl.v.RelativeLayout;
import nl.v.TextView;

public class ReaderOnePageActivity extends ReaderBaseActivity {

    /**
     * Used only by the download-progress log line.
     */
    private static final String TAG = ReaderOnePageActivity.class.getSimpleName();
    /**
     * Package-private so ReaderOnePageActivity_.onViewChanged can assign these views from the
     * layout.
     */
    DrawerLayout drawerLayout;
    NavigationView mNavigationView;
    TextView vPageNum;
    TextView vBookTitle;
    TextView vContentOfText;
    ProgressBar vLoadingProgressBar;
    RelativeLayout vNoteContainer;

    @Override
    protected boolean preInitialize() {
        // Returns false, skipping the base pre-initialization, when this activity has already
        // started the two-page reader and finished itself.
        if (transferToCurrentConfiguration()) return false;

        super.preInitialize();

        return true;
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
        // vIndicator and vContentView must be assigned before configureContentView, because its
        // final updateText call reads getContentView() and vIndicator.
        buildReaderMenus();
        setupToolbar();

        vBookTitle.setText(mBook.getName());
        vContentOfText.setMovementMethod(ArrowKeyMovementMethod.getInstance());
        new HighlightHandler(vSelectionTool, vContentOfText, this);
        vIndicator = new Indicator(this, vPageSlider, vPageIndicatorMark, vPageIndicator);
        // The portrait flag given here is read once at construction. Later rotations pass the
        // current orientation to loadContent through updateText instead.
        vContentView = new ContentView(mBookId, mBookIndexes, vContentOfText, ConfigurationOrientation.isPortrait(this));
        // setup book page gestures
        GesturesUtils.configureBookGestures(this, vToolBar, vContentView, vContentOfText, vSideMenu, vRootView, vBookTitle, vPageNum);
        configureContentView(vContentView, vNoteContainer, vMark, vPageNum, vIndicator, mTagBuilder, mBookId, BaseApplication.sMyPrefs);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // On rotation to tablet landscape this activity hands over and finishes. Otherwise it
        // reloads with the saved font size and name, passing true for isWantToDeleteBookpage,
        // unlike the first load, which passes false.
        if(!transferToCurrentConfiguration()) updateText(BaseApplication.sMyPrefs.fontSizeDp().get(), FontHelper.Type.valueOf(BaseApplication.sMyPrefs.fontName().get()), true, true);
    }

    @Override
    public void updateBackColor(Context context, int color) {
        GesturesUtils.updateBackground(this, color, vSideMenu, vRootView, vContentOfText, vBookTitle, vPageNum);
    }

    @Override
    public void showSummaryDialog() {
        // The summary dialog is created once and reused. The isShowing check stops a second show
        // while it is already open.
        if (vSummaryDialog == null) vSummaryDialog = new TextDialogs.SummaryDialog(this, mBookId);
        if (!vSummaryDialog.isShowing()) vSummaryDialog.show();
    }

    @Override
    public void showIndexDialog() {
        // Each call creates a new list dialog over the current page map. vListDialog keeps only
        // the latest one, which the ShowPage handler dismisses.
        vListDialog = new TextDialogs.ListDialog(this, mBookId, vContentView.getPages(), TextDialogs.DialogType.INDEX_PAGE);
        vListDialog.show();
    }

    @Override
    public void showMarkDialog() {
        vListDialog = new TextDialogs.ListDialog(this, mBookId, vContentView.getPages(), TextDialogs.DialogType.MARKS);
        vListDialog.show();
    }

    @Override
    public void showNoteDialog() {
        vListDialog = new TextDialogs.ListDialog(this, mBookId, vContentView.getPages(), TextDialogs.DialogType.NOTES);
        vListDialog.show();
    }

    @Override
    public ContentView getContentView() {
        return vContentView;
    }

    @Override
    public void openLocalPdf(File file) {
        // The file argument is not read here; PdfFile opens the PDF by mBookId.
        PdfFile.openPdf(mBookId, this);
    }

    @Override
    public List<Index> getBookIndexes() {
        return mBookIndexes;
    }

    @Override
    public void updateText(int fontSizeUnitSP, FontHelper.Type fontType, boolean preview, boolean isWantToDeleteBookpage) {
        Page page = getContentView().getCurrentBookPage();
        // Stores the page now shown as the book's last position before the layout is rebuilt. This
        // is skipped when ContentView has no current page yet.
        if (page != null) {
            updateLastPosition(mBookId);
            MarkHandler.storeLastPositionOfBook(this, MarkHelper.createMark(page));
        }
        vContentOfText.setOnSelectionChanged(null);
        // -1 stands for the saved size and null for the saved font. For example, updateText(-1,
        // null, true, false) uses both stored preferences.
        if (fontSizeUnitSP == -1) {
            fontSizeUnitSP = BaseApplication.sMyPrefs.fontSizeDp().get();
        }
        // The stored preference value is applied in SP units.
        vContentOfText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeUnitSP);
        if (fontType == null) fontType = FontHelper.Type.valueOf(BaseApplication.sMyPrefs.fontName().get());
        vContentOfText.setCustomFont(fontType.getFileName());
        vBookTitle.setCustomFont(fontType.getFileName());
        loadContent(mBookId, fontType.getFileName(), fontSizeUnitSP, ConfigurationOrientation.isPortrait(this), vContentView, vIndicator, preview, isWantToDeleteBookpage);
    }

    @Override
    public void openMenu(int gravity) {
        // Toggles the drawer at the given gravity. It does nothing if the layout has no drawer
        // bound.
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(gravity)) {
                drawerLayout.closeDrawer(gravity);
            } else {
                drawerLayout.openDrawer(gravity);
            }
        }
    }

    @Override
    public void closeMenu(int gravity) {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(gravity);
        }
    }

    @Override
    protected void hideLoading() {
        vLoadingProgressBar.setVisibility(View.GONE);
    }

    @Override
    protected void showLoading() {
        vLoadingProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean transferToCurrentConfiguration() {
        // The two-page reader gets the book id, and a search hit's content id and word.
        if (Tablet.isTablet(this) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ReaderTwoPagesActivity_
                    .intent(this)
                    .mBookId(mBookId).mContentID(mContentID).searchWord(searchWord).start();
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void getPageOfSearchContent(Integer contentID, String searchWord) {
        // A null or empty word does nothing. Otherwise it posts a page event for the first search
        // hit on or after the page where the requested content begins, at any level.
        if (searchWord != null && !searchWord.isEmpty()) {
            ConcurrentHashMap<Integer, Page> pages = getContentView().getPages();
            Map<Integer, Pair<Integer, Integer>> foundPositionMap = getContentView().search(searchWord);
            // Nothing is posted while ContentView has no pages. sectionPage is the page where the
            // content with contentID begins.
            if (pages.size() != 0) {
                int sectionPage = BookContentHelper.getPageNumber(contentID);
                // Entries are taken in the map's iteration order. For example, with sectionPage 12
                // and hits in the order 5, 12, 30, page 12 is posted and the loop stops.
                for (Map.Entry<Integer, Pair<Integer, Integer>> entry : foundPositionMap.entrySet()) {
                    if (entry.getKey() >= sectionPage) {
                        // The event is handled by onEventMainThread(ShowPageWithSearch) below.
                        EventBus.getDefault().post(new Events.ShowPageWithSearch(entry.getKey(), searchWord));
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    public void onEventMainThread(Events.ShowPageWithSearch event) {
        // Requires drawerLayout to be bound, since closeDrawers is called without a null check.
        vContentView.showPage(event.mPage, event.mWord);
        vSideMenu.showContent(true);
        drawerLayout.closeDrawers();
    }

    @Override
    public void onEventMainThread(Events.UpdateDownloadPercent event) {
        final int bookId = event.bookId;
        final int progress = event.percent;

        // Progress events for other books are ignored.
        if (mBookId == bookId) {
            Log.i(TAG, "downloadId: " + event.refrenceId + ", bookId: " + bookId + ", progress:" + progress);
            // -2 marks a failed download and shows a toast. Any other value goes to the toolbar as
            // the percentage.
            if (progress == -2) {
                vToolBar.setDownloadFailed(bookId);
                Toast.makeText(this, "Download failed", Toast.LENGTH_SHORT).show();
            } else {
                vToolBar.updatePercent(progress);
            }
        }
    }

    @Override
    public void onEventMainThread(Events.ShowPage page) {
        // After the jump, any open summary or list dialog is dismissed and the side menu is
        // switched back to content.
        showPage(page.pageNum);
        if (vSummaryDialog != null && vSummaryDialog.isShowing()) {
            vSummaryDialog.dismiss();;
        }
        if (vListDialog != null && vListDialog.isShowing()) {
            vListDialog.dismiss();;
        }
        vSideMenu.showContent(true);
    }

    /**
     * Parameters shadow the fields of the same names and receive those fields from onInitialize.
     * Tags, page number view, note container, mark callback and page-changed callback are all set
     * before updateText starts the first load.
     */
    private void configureContentView(final ContentView vContentView, RelativeLayout vNoteContainer, final ImageView vMark, TextView vPageNum, Indicator vIndicator,
                                      TagBuilder mTagBuilder, Integer mBookId, MyPrefs_ prefs) {

        vContentView.setTags(mTagBuilder.getHolders(), this);
        String language = Locale.getCurrentSelectedLanguage();
        // The page-number view is attached only when the currently selected language passes
        // Locale.isSupported.
        if (Locale.isSupported(this, language)) {
            vContentView.setPageNumberTextView(vPageNum, language);
        }
        vContentView.setNoteContainerViewGroup(vNoteContainer);
        vContentView.setMarkCallback(new MarkCallback() {
            @Override
            public void hasMark(boolean hasMark) {
                // The cast requires vMark to sit in a RelativeLayout. A marked page sets its
                // height to MARK_DP_HEIGHT converted by Utils.getDp; an unmarked page sets
                // WRAP_CONTENT.
                android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) vMark.getLayoutParams();
                if (hasMark) {
                    params.height = Utils.getDp(getBaseContext(), ContentView.MARK_DP_HEIGHT);
                    vMark.setLayoutParams(params);
                    vMark.requestLayout();
                } else {
                    params.height = android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT;
                    vMark.setLayoutParams(params);
                    vMark.requestLayout();
                }
            }
        });
        setPageChangedCallback(mBookId, vContentView, vIndicator);
        // The first load uses the saved font settings and passes false for isWantToDeleteBookpage.
        updateText(prefs.fontSizeDp().get(), FontHelper.Type.valueOf(prefs.fontName().get()), true, false);
    }

    private void buildReaderMenus() {
        // replace swaps out whatever fragment is in navigationViewContent, tagging the new one by
        // its simple class name.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.navigationViewContent,
                        new ReaderMenuFragment_(),
                        ReaderMenuFragment_.class.getSimpleName())
                .commit();
    }

    private void setupToolbar() {
        // The toolbar toggle closes every drawer when the target one is open, where the activity's
        // own openMenu closes just that gravity.
        vToolBar.setSideMenuDrawerCallBack(new SideMenuCallback() {
            @Override
            public void openMenu(int gravity) {
                if (drawerLayout.isDrawerOpen(gravity)) {
                    drawerLayout.closeDrawers();
                } else {
                    drawerLayout.openDrawer(gravity);
                }
            }

            @Override
            public void closeMenu(int gravity) {
                drawerLayout.closeDrawer(gravity);
            }
        });
    }
}
