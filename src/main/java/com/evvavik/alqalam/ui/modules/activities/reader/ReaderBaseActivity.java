/*
 * Abstract base for a book reader screen: it loads a book's pages into a ContentView, restores the
 * reading position from stored marks, and runs the toolbar, side menus, list dialogs and a
 * settings popup for font, size, background colour and brightness. During initialization it
 * fetches the book, builds its indexes and starts a background task that adds reference tags to a
 * TagBuilder. When page loading completes, a second task parses every page's HTML so that voice
 * tag offsets are written into persisted voice references; a preference flag keeps that pass to
 * one successful run per book. Audio goes through a bound SoundService whose local broadcasts ask
 * for the next reference or a stop. Next and previous navigation work out page-relative text
 * offsets to pick the neighbouring voice reference, turning pages or switching between the two
 * visible tablet pages as needed. Subclasses supply the views, the loading indicator and text
 * re-layout, and must set mBookId before onInitialize runs.
 */
package com.evvavik.alqalam.ui.modules.activities.reader;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.ConfigurationOrientation;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.business.utils.DownloadHelper;
import com.evvavik.alqalam.business.utils.FontHelper;
import com.evvavik.alqalam.business.utils.PdfFile;
import com.evvavik.alqalam.business.utils.SoundService;
import com.evvavik.alqalam.business.utils.Tablet;
import com.evvavik.alqalam.business.utils.Utils;
import com.evvavik.alqalam.data.persistor.database.models.Index;
import com.evvavik.alqalam.data.persistor.database.models.VoiceReference;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.data.persistor.database.models.chapter.ChaptersPersistor;
import com.evvavik.alqalam.data.persistor.database.models.h4package.H4Persistor;
import com.evvavik.alqalam.data.persistor.database.models.h5package.H5Persistor;
import com.evvavik.alqalam.data.persistor.database.models.reference.ReferencesPersistor;
import com.evvavik.alqalam.data.persistor.database.models.subject.SubjectsPersistor;
import com.evvavik.alqalam.data.persistor.database.models.voicereverence.VoiceReferencesPersister;
import com.evvavik.alqalam.data.persistor.preference.LastBookIdPresistor;
import com.evvavik.alqalam.data.persistor.preference.MarkHandler;
import com.evvavik.alqalam.ui.modules.activities.BaseActivity;
import com.evvavik.alqalam.ui.modules.activities.ITextBookCallBack;
import com.evvavik.alqalam.ui.modules.activities.about.AboutActivity_;
import com.evvavik.alqalam.ui.modules.activities.reader.callback.SideMenuCallback;
import com.evvavik.alqalam.ui.modules.activities.reader.readerUtils.BookContentHelper;
import com.evvavik.alqalam.ui.modules.activities.reader.readerUtils.ReaderHelper;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.font.FontListAdapter;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.font.FontListItemClickListener;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.Indicator;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.TagBuilder;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.TextDialogs;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.VoiceTag;
import com.evvavik.alqalam.ui.modules.fragments.SearchDialogFragment;
import com.evvavik.alqalam.ui.widgets.ReversedSeekBar;
import com.evvavik.alqalam.ui.widgets.SelectionTool;
import com.evvavik.alqalam.ui.widgets.SoundPlayerActions;
import com.evvavik.alqalam.ui.widgets.TextToolBar;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import my.smart.reader.Callbacks.LoadingContentCallback;
import my.smart.reader.Callbacks.PageChangedCallback;
import my.smart.reader.ContentView;
import my.smart.reader.helpers.MarkHelper;
import my.smart.reader.helpers.VoiceTagHandler;
import my.smart.reader.helpers.VoiceTagListener;
import my.smart.reader.models.DataSource;
import my.smart.reader.models.Mark;
import my.smart.reader.models.Page;
import my.smart.reader.models.TagParent;

import nl.v.ImageView;
import nl.v.LinearLayout;
import nl.v.TextView;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Implements the search, toolbar, indicator, side menu, voice tag and player callback interfaces,
 * so every one of those collaborators calls back into this activity rather than into separate
 * listener objects.
 */
public abstract class ReaderBaseActivity extends BaseActivity implements SearchDialogFragment.ITextBook,
        ITextBookCallBack,
        Indicator.IndicatorInterface,
        SideMenuCallback,
        VoiceTagListener,
        SoundPlayerActions {
    /**
     * Log tag, also used by the static nested tasks for their log lines.
     */
    private static final String TAG = "ReaderBaseActivity";
    /**
     * Serves both as the id passed to BackgroundExecutor.cancelAll in onDestroy and as the log tag
     * for voice offsets recorded in onVoiceTag.
     */
    protected static final String TAG_BUILD_REFERENCE = "buildReference";
    /**
     * Delay in milliseconds before the page indicator is refreshed again once loading finishes, so
     * that it picks up the page the content view ends up on.
     */
    protected static final int DELAY_MILLIS = 300;

    /**
     * Most navigation methods return early while this is null, so they are harmless before a
     * subclass has assigned the view.
     */
    protected ContentView vContentView;
    protected TextToolBar vToolBar;
    Indicator vIndicator;
    /**
     * Receives the HTML-rendered page title built in showPageIndicator, while vPageIndicatorNum
     * shows only the number.
     */
    android.widget.TextView vPageIndicatorContent; // you need to know, that we are using two textviews ..
    ReversedSeekBar vPageSlider;

    /**
     * Rebuilt on every opening of the settings popup, so it always refers to the most recent
     * window.
     */
    PopupWindow popupWindow;
    protected SlidingMenu vSideMenu;
    protected TextDialogs.ListDialog vListDialog;
    protected TextDialogs.SummaryDialog vSummaryDialog;
    SelectionTool vSelectionTool;
    /**
     * Holds the favourite item of the most recently opened popup menu; it stays null until that
     * menu has been opened at least once, and UpdateFavIcon events refresh whatever item it holds.
     */
    MenuItem favouriteItem;

    /**
     * Together with mContentID, passed to getPageOfSearchContent once loading finishes, so the
     * reader can jump to the first hit at or after that content.
     */
    protected String searchWord;

    protected Book mBook;
    protected List<Index> mBookIndexes;
    /**
     * Read in onInitialize and by nearly every persistor call, so it must be assigned before
     * initialization.
     */
    protected Integer mBookId;
    protected Integer mContentID;
    /**
     * Created by startPlayer only when voice tags are still being built, and dismissed in the
     * voice task's completion callback.
     */
    private ProgressDialog mProgressDialog;
    protected TagBuilder mTagBuilder;

    /**
     * Working font for the settings popup, reloaded from preferences each time the popup opens and
     * written back only when the popup is closed by an outside touch.
     */
    private FontHelper.Type mTextFont;
    /**
     * Working text size in the same sense as mTextFont; the plus and minus buttons keep it within
     * three steps of DEFAULT_SIZE.
     */
    private int mTextSize;
    private UpdateVoiceReferencesTask mUpdateVoiceReferencesTask;
    protected UpdateReferencesTask mUpdateReferencesTask;
    /**
     * Says which of the two visible pages holds the playing reference; startPlayer sets it from
     * page number parity, and nextClicked and previousClicked flip it instead of turning the page
     * on landscape tablets.
     */
    private boolean mIsLeftPage;

    @Override
    public long getBookID() {
        // Unboxes the Integer mBookId, so calling this before the id is set throws a
        // NullPointerException.
        return mBookId;
    }

    //<editor-fold desc="Views">
    View vRootView;
    LinearLayout vPageIndicator;
    TextView vPageIndicatorNum;
    ImageView vPageIndicatorMark;
    ImageView vMark;
    RecyclerView rec_fontList;
    TextView mFontMinus;
    TextView mFontPlus;
    //</editor-fold>
    private static int DEFAULT_SIZE = 20;

    protected abstract boolean transferToCurrentConfiguration();

    /**
     * Subclasses re-lay out the text with the given size and font. The settings popup passes true
     * for both flags after it has changed preferences and deleted the cached pages.
     */
    protected abstract void updateText(int size, FontHelper.Type type, boolean preview, boolean transferToCurrentConfiguration);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listens for system download completion for as long as the activity exists; the matching
        // unregister is in onDestroy.
        registerReceiver(onDownloadComplete, new IntentFilter(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    protected boolean preInitialize() {
        // Always returns true, whatever the superclass returned.
        super.preInitialize();
        return true;
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();

        // mBookId must already be set here. The book's language key is applied as a locale that is
        // not persisted, which is why onResume and onConfigurationChanged apply it again.
        mBook = BooksPersistor.getBook(mBookId);
        Locale.setNonPersistedLocale(this, mBook.getLanguageKey());

        // The toolbar is built before initSideMenu because that method attaches the toolbar to the
        // sliding menu.
        vToolBar = initializeToolbar(mBookId, mBook);
        vRootView.setBackgroundColor(ContextCompat.getColor(this,R.color.DEFAULT_PAGE_COLOR));

        vToolBar.show();
        initSideMenu();
        // Indexes built here feed the page title in showPageIndicator, the list dialogs and the
        // voice reference task's raw content lookup.
        mBookIndexes = ReaderHelper.buildData(mBookId);
        mTagBuilder = new TagBuilder(this);

        // The selection tool is optional for subclasses; when present, it gets the book name, the
        // playback flag from resources and this activity as its player listener.
        if (vSelectionTool != null) {
            vSelectionTool.setBookName(mBook.getName());
            vSelectionTool.hasPlayButton(getResources().getBoolean(R.bool.HAS_SOUND_PLAYBACK));
            vSelectionTool.setPlayerListener(this);
        }

        //---------------- adding links to pages in the background
        mUpdateReferencesTask = new UpdateReferencesTask(mBookId, mTagBuilder, new TaskStatusListener() {
            // Start timestamp in milliseconds, captured in onTaskStarted and used only for the
            // completion log.
            long time = 0;
            @Override
            public void onTaskStarted() {
                time = System.currentTimeMillis();
                Log.d("TASK", "Started: mUpdateReferencesTask");
            }

            @Override
            public void onTaskCompleted() {
                Log.d("TASK", "Completed: mUpdateReferencesTask - " + (System.currentTimeMillis() - time));
            }
        });
        mUpdateReferencesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new receiver is created on every start. It handles only the next-voice and stop
        // actions; highlight-current intents reach it but match neither branch.
        mSoundPlayerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    // Passes false, so the service is told the advance came from playback
                    // finishing rather than from a user click.
                    if (intent.getAction() != null && intent.getAction().equals(SoundService.ACTION_GET_NEXT_VOICE))
                        nextClicked(false);
                    else if (intent.getAction().equals(SoundService.ACTION_PLAYER_STOP))
                        stopPlayer();
                }
            }
        };

        // Binding is requested only while not yet connected. mBindRequested records the request,
        // so onDestroy unbinds even if the connection never completed.
        if (!mBound) {
            Intent serviceIntent = new Intent(this, SoundService.class);
            bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
            mBindRequested = true;
        }

        // The same receiver is registered once per action; the single unregister call in onStop
        // removes all three registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver((mSoundPlayerReceiver),
                new IntentFilter(SoundService.ACTION_GET_NEXT_VOICE)
        );

        LocalBroadcastManager.getInstance(this).registerReceiver((mSoundPlayerReceiver),
                new IntentFilter(SoundService.ACTION_HIGHLIGHT_CURRENT)
        );

        LocalBroadcastManager.getInstance(this).registerReceiver((mSoundPlayerReceiver),
                new IntentFilter(SoundService.ACTION_PLAYER_STOP)
        );
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop: ");
        // Unregistered on stop, so service broadcasts arriving while the activity is not visible
        // are not handled.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSoundPlayerReceiver);

        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");

        // Reapplies the book's non-persisted locale each time the screen returns to the
        // foreground.
        Locale.setNonPersistedLocale(this, mBook.getLanguageKey());
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: ");

        // Unbinds only when a bind was requested, because unbinding a connection that was never
        // bound throws IllegalArgumentException.
        if (mBindRequested) {
            unbindService(mServiceConnection);
        }

        // The stop flag signals the TagBuilder to stop, and cancelAll cancels any
        // AndroidAnnotations background tasks tagged with TAG_BUILD_REFERENCE, interrupting ones
        // that are already running.
        if (mTagBuilder != null)
            mTagBuilder.setStopFlag(true);
        BackgroundExecutor.cancelAll(TAG_BUILD_REFERENCE, true);

        // Stores null as the book's last position when the reader is destroyed.
        MarkHandler.storeLastPositionOfBook(this, null);

        super.onDestroy();
        // The download receiver registered in onCreate is removed here, after super.onDestroy.
        unregisterReceiver(onDownloadComplete);
    }

    /**
     * Set on a configuration change so that a completion callback from a load already in flight is
     * ignored; it is reset when a new load starts or a load is cancelled.
     */
    private boolean mIsCancelContentLoading = false;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // This runs only for configuration changes the activity declares it handles itself;
        // otherwise Android recreates the activity instead of calling it.
        super.onConfigurationChanged(newConfig);

        Log.d(TAG, "onConfigurationChanged: bookLang: " + mBook.getLanguageKey());
        Locale.setNonPersistedLocale(this, mBook.getLanguageKey());
        // Marks the current load as stale before cancelling both background tasks; cancel(true)
        // interrupts their threads and prevents onPostExecute from running.
        mIsCancelContentLoading = true;

        if (mUpdateVoiceReferencesTask != null && !mUpdateVoiceReferencesTask.isCancelled())
            mUpdateVoiceReferencesTask.cancel(true);
        if (mUpdateReferencesTask != null && !mUpdateReferencesTask.isCancelled())
            mUpdateReferencesTask.cancel(true);
    }

    /**
     * A left tap moves forward with showNext; rightClick is the mirror and moves back with
     * showPrevious.
     */
    protected void leftClick() {
        if (vContentView == null)
            return;
        vContentView.showNext();
    }

    protected void rightClick() {
        if (vContentView == null)
            return;

        vContentView.showPrevious();
    }

    /**
     * The mark view's height doubles as the mark state. WRAP_CONTENT means the page is not marked,
     * so the view is animated over 300 ms to MARK_DP_HEIGHT dp and the page is added to marks. Any
     * other height resets the view and removes the mark.
     */
    protected void markClick() {
        if (vContentView == null)
            return;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vMark.getLayoutParams();
        if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // show with animation

            ValueAnimator nextHeightAnimation = ValueAnimator.ofInt(vMark.getMeasuredHeight(), Utils.getDp(getBaseContext(), ContentView.MARK_DP_HEIGHT));

            // Each animation frame writes the animated height into the layout params; once it has
            // run, the height is no longer WRAP_CONTENT, so the next tap takes the removal branch.
            nextHeightAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vMark.getLayoutParams();
                    params.height = ((Integer) animation.getAnimatedValue());
                    vMark.setLayoutParams(params);
                }
            });
            nextHeightAnimation.setDuration(300L);
            nextHeightAnimation.start();

            vContentView.addToMarks();
        } else {
            // remove
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            vMark.requestLayout();

            vContentView.removeFromMark();
        }
    }

    @Override
    public void showPage(int page) {
        if (vContentView == null)
            return;

        Log.d(TAG, "build> show page: " + page);
        vContentView.showPage(page, null);
    }

    @Override
    public void showPageIndicator(int page) {
        if (vContentView == null)
            return;

        if (page == 0)
            page = 1;
        vPageIndicatorNum.setText(String.valueOf(page));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            vPageIndicatorContent.setText(Html.fromHtml(ReaderHelper.getPageTitle(vContentView, page, getBookIndexes(), ChaptersPersistor.getChaptersOfBook(mBookId), SubjectsPersistor.getSubjectsOfBook(mBookId), H4Persistor.getH4sOfBook(mBookId), H5Persistor.getH5sOfBook(mBookId)), Html.FROM_HTML_MODE_COMPACT));
        } else {
            vPageIndicatorContent.setText(Html.fromHtml(ReaderHelper.getPageTitle(vContentView, page, getBookIndexes(), ChaptersPersistor.getChaptersOfBook(mBookId), SubjectsPersistor.getSubjectsOfBook(mBookId), H4Persistor.getH4sOfBook(mBookId), H5Persistor.getH5sOfBook(mBookId))));
        }
    }

    @Override
    public ContentView getContentView() {
        return vContentView;
    }

    public TextToolBar getToolBar() {
        return vToolBar;
    }

    @Override
    public void updateTextChange(int textSize, boolean transferToCurrentConfiguration) {
        vSideMenu.showContent(true);
        updateText(textSize, mTextFont, transferToCurrentConfiguration, false);
    }

    @Override
    public void updateFontChange(FontHelper.Type font, boolean transferToCurrentConfiguration) {
        vSideMenu.showContent(true);
        updateText(mTextSize, font, transferToCurrentConfiguration, false);
    }

    @Override
    public void showSummaryDialog() {
        if (vSummaryDialog == null)
            vSummaryDialog = new TextDialogs.SummaryDialog(this, mBookId);
        if (!vSummaryDialog.isShowing())
            vSummaryDialog.show();
    }

    @Override
    public void showIndexDialog() {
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

    //<editor-fold desc="eventbus callbacks">
    public void onEventMainThread(Events.ShowPage event) {
        showPage(event.pageNum);

        if (vSummaryDialog != null && vSummaryDialog.isShowing())
            vSummaryDialog.dismiss();

        if (vListDialog != null && vListDialog.isShowing())
            vListDialog.dismiss();

        vSideMenu.showContent(true);
    }

    public void onEventMainThread(Events.UpdateDownloadPercent event) {
        int bookId = event.bookId;
        int percent = event.percent;
        // Progress events for other books are ignored; only the open book's percentage reaches the
        // toolbar.
        if (mBookId == bookId) {
            vToolBar.updatePercent(percent);
        }
    }


    //</editor-fold>

    @Override
    public void openLocalPdf(File file) {
        // The file argument is not used; the PDF is opened by book id.
        PdfFile.openPdf(mBookId, this);
    }

    @Override
    public List<Index> getBookIndexes() {
        return mBookIndexes;
    }


    /**
     * Returns at once unless preview is true. When isDeletePages is true, the voice highlight is
     * cleared and mIsDeletePages stays true until loadingPagesComplete, which suppresses
     * highlighting while pages are rebuilt.
     */
    protected void loadContent(final Integer bookId, String fontName, Integer fontSize, boolean isPortrait, final ContentView viewContent, final Indicator vIndicator, boolean preview, boolean isDeletePages) {
        Log.d(TAG, "loadContent: ");
        if (!preview)
            return;

        mIsDeletePages = isDeletePages;
        if (isDeletePages)
            getContentView().clearHighlightRange();

        viewContent.loadContent(bookId, fontName, fontSize, isPortrait, isDeletePages, new LoadingContentCallback() {

            @Override
            public void onStart() {
                Log.d(TAG, "LoadingContentCallback(" + hashCode() + "): onStart: loadContent");
                mIsCancelContentLoading = false;
                showLoading();
                mIsLoading = true;
                startTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadingSectionComplete(ConcurrentHashMap<Integer, Page> loadedPages) {
                //early start : start loading pages as soon as current page being loaded
                int currentPage = getCurrentPage(viewContent, bookId, Locale.getCurrentSelectedLanguage());
                Log.d("PAGE", " currentPage: " + currentPage);
                if (currentPage == -1 || loadedPages.containsKey(currentPage)) {
                    loadingPagesComplete(bookId, viewContent, vIndicator);
                }
            }

            @Override
            public void onLoadingPagesComplete(final ConcurrentHashMap<Integer, Page> loadedPages) {
                Log.d(TAG, "onComplete:  onLoadingPagesComplete(" + hashCode() + ")");
                // A configuration change during loading makes this callback skip everything,
                // including hiding the loading state and starting the voice task.
                if (mIsCancelContentLoading) return;

                // A null page map is only logged; position restore still runs with whatever the
                // content view holds.
                if (loadedPages == null)
                    Log.e(TAG, "ConcurrentHashMap<Integer, Page> concurrentHashMap");
                else {
                    Log.e(TAG, "loaded pages count " + loadedPages.size());
                    BookContentHelper.addPages(loadedPages);
                }

                loadingPagesComplete(bookId, viewContent, vIndicator);
                hideLoading();
                mIsLoading = false;

                Log.d(TAG, "onComplete: update> loading content Done!, time " + (System.currentTimeMillis() - startTime));

                // A new voice task is built on every completed load but executed only when the
                // book's flag is unset. Its completion dismisses the player progress dialog and
                // stores the flag, so later loads skip the parsing pass.
                mUpdateVoiceReferencesTask = new UpdateVoiceReferencesTask(mBookIndexes, viewContent, bookId, ReaderBaseActivity.this, new TaskStatusListener() {
                    @Override
                    public void onTaskStarted() {
                        showLoading();
                        startTime = System.currentTimeMillis();
                        Log.d(TAG, "TaskStatusListener(" + hashCode() + "): onTaskStarted: start update voice references ..");
                    }

                    @Override
                    public void onTaskCompleted() {
                        Log.d(TAG, "TaskStatusListener(" + hashCode() + "): onTaskCompleted: content refresh Done!, time " + (System.currentTimeMillis() - startTime));
                        if (mProgressDialog != null)
                            mProgressDialog.dismiss();
                        // The key is the book id appended to a fixed prefix, e.g. isBookLoaded_12
                        // for book 12. It is written even when the book has no voice references,
                        // because doInBackground then returns early and onPostExecute still runs.
                        BaseApplication.sMyPrefs.getSharedPreferences().edit().putBoolean("isBookLoaded_" + String.valueOf(bookId), true).apply();
                        hideLoading();
                    }
                });

                // update references .. one time for any book, there's a flag that is setup after voice references is added.
                if (!BaseApplication.sMyPrefs.getSharedPreferences().getBoolean("isBookLoaded_" + String.valueOf(bookId), false))
                    mUpdateVoiceReferencesTask.execute();
            }

            @Override
            public void onCancel(String message) {
                Log.d(TAG, "LoadingContentCallback(" + hashCode() + "): onCancel: " + message);
                mIsCancelContentLoading = false;
            }

        });
    }

    public Book getBook() {
        return mBook;
    }

    /**
     * Saves a mark for the current page under the book id as a string. The book id is also
     * recorded as the last read book for the current language, but only for positive ids and
     * supported languages.
     */
    protected void updateLastPosition(int bookId) {
        if (vContentView.getCurrentBookPage() != null)
            MarkHandler.addMark(this, MarkHelper.createMark(vContentView.getCurrentBookPage()), String.valueOf(bookId));

        if (bookId > 0) {
            String bookLanguage = Locale.getCurrentSelectedLanguage();
            if (Locale.isSupported(this, bookLanguage))
                LastBookIdPresistor.addLastBookID(this, bookLanguage, bookId);
        }
    }

    /**
     * Parses every loaded page's HTML so that the VoiceTagHandler reports where each voice tag
     * opens and closes; the listener (this activity's onVoiceTag) persists those offsets. Being
     * static, it holds the activity only through the listener it is given.
     */
    static class UpdateVoiceReferencesTask extends AsyncTask<Void, Boolean, Void> {

        private final TaskStatusListener taskStatusListener;
        private VoiceTagListener onVoiceTagListener;
        private final ContentView contentView;
        private final int bookId;
        /**
         * Passed to ContentView.getRawContent to fetch each page's HTML.
         */
        private final List<? extends DataSource> bookIndexes;
        /**
         * Static, so it is shared by all instances and all reader activities. It is set when
         * doInBackground begins and cleared in onPostExecute or onCancelled.
         */
        private static boolean buildingReferences;

        UpdateVoiceReferencesTask(List<? extends DataSource> bookIndexes, ContentView contentView, int bookId, VoiceTagListener onVoiceTagListener, TaskStatusListener taskStatusListener) {
            this.bookId = bookId;
            this.taskStatusListener = taskStatusListener;
            this.contentView = contentView;
            this.bookIndexes = bookIndexes;
            this.onVoiceTagListener = onVoiceTagListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work; the activity's listener shows
            // the loading state here.
            taskStatusListener.onTaskStarted();
        }

        @Override
        protected Void doInBackground(Void... params) {

            buildingReferences = true;

            List<VoiceReference> voiceReferenceList = VoiceReferencesPersister.getVoiceReferencesOfBook(bookId, true);

            // With no voice references, the task ends here; onPostExecute still follows, so
            // completion is reported and the loaded flag is stored.
            if (voiceReferenceList == null || voiceReferenceList.size() <= 0) return null;

            Log.d(TAG, "UpdateVoiceReferencesTask(" + hashCode() + "): doInBackground: adding " + voiceReferenceList.size() + " VOICE tags");

            // The handler gets only the references that still lack an offset, keyed by the tag
            // name built in addVoiceReferences.
            VoiceTagHandler voiceTagHandler = new VoiceTagHandler(addVoiceReferences(voiceReferenceList), onVoiceTagListener);

            // Iterating a ConcurrentHashMap's values view is weakly consistent and in no
            // guaranteed order, so pages added or removed meanwhile may or may not be visited.
            Collection<Page> pages = contentView.getPages().values();

            Log.d(TAG, "UpdateVoiceReferencesTask(" + hashCode() + "): doInBackground: parsing content..");
            for (Page page : pages) {
                // Cancellation is checked once per page, so cancel takes effect between pages
                // rather than during one page's parse.
                if (isCancelled()) {
                    Log.i(TAG, "UpdateVoiceReferencesTask(" + hashCode() + "): doInBackground: for loop broken");
                    break;
                }

                String html = ContentView.getRawContent(bookIndexes, page, "");
                // A page without raw content is parsed as an empty string and reports no tags.
                if (html == null)
                    html = "";
                // parsing reports the voice tag offsets to the listener
                Html.fromHtml(html, null, voiceTagHandler);
            }

            return null;
        }


        /**
         * Builds a map from tag name to VoiceTag, but only for references missing a start or an
         * end offset, so references that are already complete are never parsed again. The key
         * joins "v", the reference id, the content type and the content id. On a duplicate key,
         * LinkedHashMap.put keeps the first insertion position but replaces the value.
         */
        private Map<String, TagParent> addVoiceReferences(List<VoiceReference> voiceReferenceList) {
            Map<String, TagParent> tags = new LinkedHashMap<>();
            String key;
            long startTime = System.currentTimeMillis();
            // The map is new, so this count is always 0 and the logged added count equals the map
            // size.
            int tagsCountBefore = tags.size();
            if (voiceReferenceList != null && !voiceReferenceList.isEmpty()) {
                Log.d(TAG, "UpdateVoiceReferencesTask(" + hashCode() + "): addVoiceReferences: update> adding " + voiceReferenceList.size());
                for (VoiceReference voiceReference : voiceReferenceList) {
                    // Cancellation is also checked per reference, so a cancelled task returns a
                    // partial map.
                    if (isCancelled()) {
                        Log.d(TAG, "UpdateVoiceReferencesTask(" + hashCode() + "): addVoiceReferences: update> loop broken.");
                        break;
                    }
                    if (voiceReference.getStart() == null || voiceReference.getEnd() == null) {
                        key = "v" + voiceReference.getReferenceId() + voiceReference.getContentType() + voiceReference.getContentId();
                        tags.put(key, new VoiceTag(key, voiceReference));
                    }
                }
            }
            Log.d(TAG, "UpdateVoiceReferencesTask(" + hashCode() + "): addVoiceReferences: update> Completed!, time taken: " + (System.currentTimeMillis() - startTime) + ", added: " + (tags.size() - tagsCountBefore));
            return tags;
        }


        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.d(TAG, "UpdateVoiceReferencesTask(" + hashCode() + "): onCancelled: update> ");
            buildingReferences = false;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.d(TAG, "UpdateVoiceReferencesTask(" + hashCode() + "): onPostExecute: update> Done! voice references");
            // Completion is reported before the shared flag is cleared; both happen on the main
            // thread.
            taskStatusListener.onTaskCompleted();
            buildingReferences = false;
        }

        /**
         * Read by startPlayer to refuse playback while offsets are still being written.
         */
        static boolean isRunning() {
            return buildingReferences;
        }
    }

    /**
     * Adds the book's references to the TagBuilder in the background. doInBackground does not
     * check isCancelled, so cancel(true) only interrupts the thread and suppresses onPostExecute.
     */
    static class UpdateReferencesTask extends AsyncTask<Void, Void, Void> {
        int bookId;
        TagBuilder tagBuilder;
        TaskStatusListener taskStatusListener;

        UpdateReferencesTask(int bookId, TagBuilder tagBuilder, TaskStatusListener taskStatusListener) {
            this.bookId = bookId;
            this.tagBuilder = tagBuilder;
            this.taskStatusListener = taskStatusListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            taskStatusListener.onTaskStarted();
        }

        @Override
        protected Void doInBackground(Void... params) {
            tagBuilder.addReferences(ReferencesPersistor.getReferencesOfBook(bookId));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            taskStatusListener.onTaskCompleted();
        }
    }


    protected abstract void hideLoading();

    protected abstract void showLoading();

    /**
     * After every page change, the indicator follows the new page and the mark and last-read book
     * are stored through updateLastPosition.
     */
    protected void setPageChangedCallback(final Integer bookId, ContentView vContentView, final Indicator vIndicator) {
        vContentView.setPageChangedCallback(new PageChangedCallback() {
            @Override
            public void onPageChanged(int page) {
                vIndicator.updateIndicator(page);
                updateLastPosition(bookId);
            }
        });
    }

    /**
     * Restores the reading position once pages are available. It applies the saved page, stores
     * the position, sizes the indicator to the page count and refreshes the indicator after
     * DELAY_MILLIS. It then shows the book's stored mark if one exists, otherwise the last stored
     * position, otherwise the view's current page. Finally it runs the pending search jump and
     * clears mIsDeletePages.
     */
    private void loadingPagesComplete(final Integer bookId, final ContentView viewContent, final Indicator vIndicator) {
        // Uses the activity's own content view and indicator fields here, while the steps below
        // use the arguments.
        updateCurrentPage(bookId, vContentView, this.vIndicator);
        updateLastPosition(bookId);

        vIndicator.setMax(viewContent.getPageSize());

        // A Handler created without a looper uses the calling thread's looper; the delayed refresh
        // reads the page number that showPage has set by then.
        new Handler()
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        vIndicator.updateIndicator(viewContent.getCurrentPageNum());
                    }
                }, DELAY_MILLIS);

        // Marks are stored by the book id as a string, the same key updateLastPosition writes.
        if (MarkHandler.getMap(ReaderBaseActivity.this).containsKey(String.valueOf(getBookID()))) {
            Log.d(TAG, "loadingPagesComplete: get page from mark");
            Mark mark = MarkHandler.getMarkfromMap(ReaderBaseActivity.this, String.valueOf(getBookID()));
            if (mark != null) {
                viewContent.showPage(MarkHandler.getPage(viewContent, mark), null);
            }
        } else {
            Log.d(TAG, "loadingPagesComplete: get page from last position");
            Mark mark = MarkHandler.getLastPositionOfBook(this);
            if (mark != null) {
                viewContent.showPage(MarkHandler.getPage(viewContent, mark), null);
            } else {
                Log.d(TAG, "loadingPagesComplete: get page from content view");
                viewContent.showPage(viewContent.getCurrentPageNum(), null);
            }
        }

        // Runs after the position restore, so a search hit posted here takes the reader past the
        // restored page.
        getPageOfSearchContent(mContentID, searchWord);
        mIsDeletePages = false;
    }

    /**
     * A result of -1 from getCurrentPage leaves the view and indicator unchanged.
     */
    private void updateCurrentPage(Integer bookId, ContentView viewContent, Indicator vIndicator) {
        int currentPage = getCurrentPage(viewContent, bookId, Locale.getCurrentSelectedLanguage());
        if (currentPage > -1) {
            viewContent.setCurrentPage(currentPage);
            vIndicator.updateIndicator(currentPage);
        }
    }

    /**
     * Builds a sliding menu with a left and a right panel. TOUCHMODE_NONE means swiping over the
     * content does not open them, so they open only programmatically. The toolbar gets the menu
     * and is added above it; the closed listener does nothing.
     */
    private void initSideMenu() {
        vSideMenu = new SlidingMenu(this);
        vSideMenu.setMode(SlidingMenu.LEFT_RIGHT);
        vSideMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        vSideMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT, true);
        vSideMenu.setMenu(R.layout.fragment_textbook_left_menu);
        vSideMenu.setSecondaryMenu(R.layout.fragment_text_book_right);
        vToolBar.setmSideMenu(vSideMenu);
        vSideMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
            }
        });
        vSideMenu.addViewTop(vToolBar);
    }

    /**
     * Inflates the toolbar without a parent and wires its buttons. The validator and the index and
     * settings buttons refuse to act while content is loading and show a toast instead. The player
     * button stops playback when the service is unbound or its player is active, and otherwise
     * starts from the current page's reference at offset 0.
     */
    private TextToolBar initializeToolbar(Integer bookId, Book book) {
        TextToolBar toolbar = (TextToolBar) getLayoutInflater().inflate(R.layout.text_book_toolbar, null);

        toolbar.setOnClickActionValidator(new TextToolBar.OnItemClickValidator() {
            @Override
            public boolean validateClick() {
                if (mIsLoading) {
                    Toast.makeText(ReaderBaseActivity.this, R.string.message_loading_content, Toast.LENGTH_SHORT).show();
                }
                // Returning false tells the toolbar to ignore the click.
                return !mIsLoading;
            }
        });

        final ImageView menuSettingbtn = toolbar.findViewById(R.id.toolbar_settings);
        View menuBack = toolbar.findViewById(R.id.toolbar_back);
        menuBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        View btnMoreOptions = toolbar.findViewById(R.id.toolbar_menu);
        btnMoreOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMainPopupMenu(ReaderBaseActivity.this, view);
                closeMenu(Gravity.END);
            }
        });

        View pdfImageView = toolbar.findViewById(R.id.index_book);
        pdfImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMenu(Gravity.END);
                if (mIsLoading) {
                    Toast.makeText(ReaderBaseActivity.this, R.string.message_loading_content, Toast.LENGTH_SHORT).show();
                } else {
                    showIndexDialog();
                }
            }
        });

        menuSettingbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsLoading) {
                    Toast.makeText(ReaderBaseActivity.this, R.string.message_loading_content, Toast.LENGTH_SHORT).show();
                } else {
                    openMenuSettingWindow(ReaderBaseActivity.this, menuSettingbtn);
                    closeMenu(Gravity.END);
                }
            }
        });

        toolbar.setITextBookCallBack(this);
        // The toolbar becomes the support action bar, and the resulting action bar is then handed
        // back to the toolbar.
        setSupportActionBar(toolbar);
        toolbar.setSupportActionBar(getSupportActionBar());
        toolbar.setBookId(bookId);
        toolbar.setBookObject(book);

        ImageView imgPlayer = toolbar.findViewById(R.id.toolbar_player);
        imgPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mBound || mSoundService.isPlayerActive())
                    stopPlayer();
                else
                    startPlayer(getContentView().getCurrentBookPage(), ReaderHelper.getVoiceReference(getContentView().getCurrentBookPage(), 0));
            }
        });

        // The player button appears only when the HAS_SOUND_PLAYBACK resource is true, matching
        // the play button setting on the selection tool.
        imgPlayer.setVisibility(getResources().getBoolean(R.bool.HAS_SOUND_PLAYBACK) ? View.VISIBLE : View.GONE);

        return toolbar;
    }

    /**
     * Builds the overflow menu on each open. The summary item is hidden when the resource says
     * there is none. In single-book builds the favourite item becomes an About entry; otherwise it
     * toggles the book's favourite flag in the database and posts UpdateFavIcon so listeners
     * refresh the icon. Every click returns true, marking it handled.
     */
    private void openMainPopupMenu(Context context, View btnMoreOptions) {
        PopupMenu popup = new PopupMenu(context, btnMoreOptions);
        popup.getMenuInflater().inflate(R.menu.main_reader_popup_menu, popup.getMenu());

        if (!getResources().getBoolean(R.bool.HAS_SUMMERY))
            popup.getMenu().findItem(R.id.item_summery).setVisible(false);

        favouriteItem = popup.getMenu().findItem(R.id.item_favourite);
        if (getResources().getBoolean(R.bool.HAS_ONLY_ONE_BOOK)) {
            favouriteItem.setTitle(R.string.menu_about_lbl);
        } else {
            checkFavoriteIcon(favouriteItem);
            // Posted even when the menu only opens, so any subscriber refreshes its favourite icon
            // from the current database state.
            EventBus.getDefault().post(new Events.UpdateFavIcon());
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_summery:
                        closeMenu(Gravity.END);
                        showSummaryDialog();
                        break;
                    case R.id.item_marks:
                        closeMenu(Gravity.END);
                        showMarkDialog();
                        break;
                    case R.id.item_notes:
                        closeMenu(Gravity.END);
                        showNoteDialog();
                        break;
                    case R.id.item_favourite:
                        closeMenu(Gravity.END);
                        if (getResources().getBoolean(R.bool.HAS_ONLY_ONE_BOOK)) {
                            AboutActivity_.intent(ReaderBaseActivity.this).start();
                        } else {
                            int bookId = (int) getBookID();
                            // Reads the current flag and writes its negation, so two quick toggles
                            // restore the original state.
                            BooksPersistor.updateFavouriteStatus(bookId, !BooksPersistor.isFavorite(bookId));
                            favouriteItem = popup.getMenu().findItem(R.id.item_favourite);
                            checkFavoriteIcon(favouriteItem);
                            EventBus.getDefault().post(new Events.UpdateFavIcon());
                        }
                        break;
                    case R.id.item_share:
                        shareBook(getBook());
                        closeMenu(Gravity.END);
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    public void onEventMainThread(Events.UpdateFavIcon event) {
        // Relies on favouriteItem, which is set only once the popup menu has been opened.
        checkFavoriteIcon(favouriteItem);
    }

    /**
     * Reads the book again from the database on each call, so the title and icon reflect the
     * stored flag rather than a cached one.
     */
    private void checkFavoriteIcon(MenuItem menuItem) {
        int bookId = (int) getBookID();
        boolean isFav = BooksPersistor.getBook(bookId).isFavorite();
        if (isFav) {
            menuItem.setTitle(getResources().getString(R.string.remove_from_favorite));
            menuItem.setIcon(R.drawable.ic_favourite_selected);
        } else {
            menuItem.setTitle(getResources().getString(R.string.menu_add_favorite));
            menuItem.setIcon(R.drawable.ic_favourite);
        }
    }


    /**
     * Builds the settings popup. Size, font, colour and brightness changes apply at once as
     * previews, and the font and size are committed to preferences only when the popup is closed
     * by touching outside it.
     */
    private void openMenuSettingWindow(final Context context, ImageView btnOpenPopup) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.fragment_reader_settings, null);


        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rec_fontList = popupView.findViewById(R.id.fontList);
        // Closes the popup window when touch outside of it - when looses focus
        popupWindow.setOutsideTouchable(true);

        // Closes the popup window when touch outside of it - when looses focus
        popupWindow.setBackgroundDrawable(new ShapeDrawable());

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // On an outside touch, the working font and size are compared with the
                // preferences. Only if either differs are the preferences updated, the book's
                // cached pages deleted and the text re-laid out with both flags true. The touch is
                // consumed and the popup dismissed either way.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {

                    boolean modified = false;
                    if (!BaseApplication.sMyPrefs.fontName().get().equals(mTextFont.name())) {
                        BaseApplication.sMyPrefs.fontName().put(mTextFont.name());
                        modified = true;
                    }

                    if (BaseApplication.sMyPrefs.fontSizeDp().get() != mTextSize) {
                        BaseApplication.sMyPrefs.fontSizeDp().put(mTextSize);
                        modified = true;
                    }

                    if (modified) {
                        // Cached pages are deleted before updateText so that the re-layout does
                        // not reuse pages built with the old font or size.
                        Page.delete(mBookId);
                        // changing text size, font, etc
                        updateText(BaseApplication.sMyPrefs.fontSizeDp().get(), mTextFont, true, true);
                    }

                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        SeekBar lightSeekBar = popupView.findViewById(R.id.light_seek);
        mFontMinus = popupView.findViewById(R.id.text_minus);
        mFontPlus = popupView.findViewById(R.id.text_plus);
        final Button textFontBtn = popupView.findViewById(R.id.btnfont);
        // Working values are reset from preferences on each opening. Enum valueOf throws
        // IllegalArgumentException if the stored name matches no FontHelper.Type constant.
        mTextFont = FontHelper.Type.valueOf(BaseApplication.sMyPrefs.fontName().get());
        mTextSize = BaseApplication.sMyPrefs.fontSizeDp().get();

        textFontBtn.setText(mTextFont.getDisplayName());
        // Font files are loaded from the assets fonts folder by each type's file name, so the
        // button previews the chosen font.
        textFontBtn.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + mTextFont.getFileName()));
        final ImageView colorBlack = popupView.findViewById(R.id.color_black);
        final ImageView colorWhite = popupView.findViewById(R.id.color_white);
        final ImageView colorGray = popupView.findViewById(R.id.color_gray_dark);


        // Each colour swatch applies its background colour, resets all three swatches to their
        // plain shapes and then marks itself as selected, so exactly one swatch shows as selected
        // after any click.
        colorBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBackColor(context, ContextCompat.getColor(context, R.color.black));
                resetSelectedShape(colorBlack, colorWhite, colorGray);
                colorBlack.setBackgroundResource(R.drawable.shape_black_circle_selected);

            }
        });
        colorWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBackColor(context, ContextCompat.getColor(context, R.color.white));
                resetSelectedShape(colorBlack, colorWhite, colorGray);
                colorWhite.setBackgroundResource(R.drawable.shape_white_circle_selected);
            }
        });
        colorGray.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBackColor(context, ContextCompat.getColor(context, R.color.orange_grayish_light));
                resetSelectedShape(colorBlack, colorWhite, colorGray);
                colorGray.setBackgroundResource(R.drawable.shape_gray_circle_selected);
            }
        });

        // Swaps the settings content for a list of fonts for the current language. A selection is
        // previewed through updateFontChange before mTextFont is updated, then the button is
        // restyled and the settings content is restored.
        textFontBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupView.findViewById(R.id.contentLnr).setVisibility(View.GONE);
                rec_fontList.setVisibility(View.VISIBLE);
                rec_fontList.setLayoutManager(new LinearLayoutManager(context));
                List<FontHelper.Type> fontItems = FontHelper.getFontList(Locale.getCurrentSelectedLanguage());
                FontListAdapter adapter = new FontListAdapter(fontItems);
                rec_fontList.setAdapter(adapter);

                adapter.setOnItemClickListener(new FontListItemClickListener() {
                    @Override
                    public void onClick(FontHelper.Type fontType) {
                        updateFontChange(fontType, false);
                        mTextFont = fontType;

                        textFontBtn.setText(mTextFont.getDisplayName());
                        textFontBtn.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + mTextFont.getFileName()));
                        popupView.findViewById(R.id.contentLnr).setVisibility(View.VISIBLE);
                        rec_fontList.setVisibility(View.GONE);

                    }
                });

            }
        });

        mFontMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops three steps below DEFAULT_SIZE. With 20, a size of 18 gives a difference
                // of 2, so it drops to 17; at 17 the difference is 3 and the click is ignored.
                if ((DEFAULT_SIZE - mTextSize) >= 3)
                    return;

                mTextSize--;
                initFonts(mTextSize, mFontMinus, mFontPlus);
                // The new size is previewed at once but saved to preferences only when the popup
                // closes through an outside touch.
                updateTextChange(mTextSize, false);
            }
        });

        mFontPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the minus limit: 22 may grow to 23, and at 23 the difference reaches 3
                // and further clicks are ignored.
                if ((mTextSize - DEFAULT_SIZE) >= 3)
                    return;
                mTextSize++;
                initFonts(mTextSize, mFontMinus, mFontPlus);
                updateTextChange(mTextSize, false);
            }
        });

        initSeek(lightSeekBar);

        // The popup opens below the settings button, shifted left by the button's width and 10
        // pixels down.
        popupWindow.showAsDropDown(btnOpenPopup, -btnOpenPopup.getWidth(), 10);
    }

    private void resetSelectedShape(ImageView colorBlack, ImageView colorWhite, ImageView colorGray) {
        colorBlack.setBackgroundResource(R.drawable.shape_black_circle);
        colorWhite.setBackgroundResource(R.drawable.shape_white_circle);
        colorGray.setBackgroundResource(R.drawable.shape_gray_circle);
    }

    /**
     * Labels the buttons with the offset from DEFAULT_SIZE. With 20, a size of 18 shows "-2" and
     * "+", a size of 22 shows "-" and "+2", and 20 shows plain "-" and "+".
     */
    private void initFonts(int textSize, TextView fontMinus, TextView fontPlus) {
        if ((DEFAULT_SIZE - textSize) == 0) {
            fontMinus.setText("-");
            fontPlus.setText("+");
        } else if ((DEFAULT_SIZE - textSize) > 0) {
            fontMinus.setText(String.format("-%s", String.valueOf(DEFAULT_SIZE - textSize)));
            fontPlus.setText("+");
        } else if ((DEFAULT_SIZE - textSize) < 0) {
            fontMinus.setText("-");
            fontPlus.setText(String.format("+%s", String.valueOf(textSize - DEFAULT_SIZE)));
        }
    }


    /**
     * Maps the system brightness onto a 0 to 100 bar; a system value of 128 gives 0.50 and a
     * progress of 50. Moving the bar sets the window brightness to progress divided by 100, e.g.
     * 75 gives 0.75.
     */
    private void initSeek(SeekBar lightSeekBar) {
        lightSeekBar.setMax(100);

        lightSeekBar.setProgress((int) (getSystemBrightness() * 100));
        lightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float curBrightnessValue = ((float) progress / 100);
                BaseApplication.setBrightness(getWindow(), curBrightnessValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * Takes the page from the book's stored mark, looked up through the activity's content view
     * rather than the argument. As a side effect, on tablets with a supported language it sets the
     * given view's locale.
     */
    private int getCurrentPage(ContentView viewContent, int bookId, String bookLanguage) {
        Mark mark = MarkHandler.getMarkfromMap(ReaderBaseActivity.this, String.valueOf(bookId));
        int currentPage = MarkHandler.getPage(getContentView(), mark);
        if (Tablet.isTablet(ReaderBaseActivity.this) && Locale.isSupported(ReaderBaseActivity.this, bookLanguage)) {
            viewContent.setLocale(bookLanguage);
        }
        return currentPage;
    }


    /**
     * The brief is HTML, so it is converted with fromHtml and its plain text joins the share text
     * after the title line.
     */
    private void shareBook(Book book) {
        String bookName = getString(R.string.share_email_title) + "  " + book.getName();
        String shareString = getString(R.string.share_book_label) + " " + book.getName() + " ";
        shareString += "\n\n " + Html.fromHtml(book.getBrief()) + " ";
        shareString += "\n\n" + getString(R.string.share_tag);
        shareContent(bookName, shareString);
    }


    /**
     * Posts the first search hit, in the map's iteration order (ascending pages), on or after the
     * page where the content identified by contentID begins, at any level of the contents.
     * Nothing happens for a null or empty word or when no pages are loaded.
     */
    protected void getPageOfSearchContent(Integer contentID, String searchWord) {
        if (searchWord != null && !searchWord.isEmpty()) {

            ConcurrentHashMap<Integer, Page> pageConcurrentHashMap = getContentView().getPages();
            // The search runs before the empty check on pages, so the map of hits exists even when
            // the loop below is skipped.
            Map<Integer, Pair<Integer, Integer>> searchResults = getContentView().search(searchWord);

            if (pageConcurrentHashMap.size() != 0) {
                int sectionPage = BookContentHelper.getPageNumber(contentID);
                for (Map.Entry<Integer, Pair<Integer, Integer>> entry : searchResults.entrySet()) {
                    // Pages carry the id of their top-level item, so a section is found by its
                    // title's page.
                    if (entry.getKey() >= sectionPage) {
                        EventBus.getDefault().post(new Events.ShowPageWithSearch(entry.getKey(), searchWord));
                        break;
                    }
                }
            }
        }
    }


    //============================================= sound
    private boolean mBound;
    /**
     * Set once bindService has been called, connected or not, so that onDestroy unbinds.
     */
    private boolean mBindRequested;
    /**
     * Recreated in every onStart and unregistered in onStop.
     */
    private BroadcastReceiver mSoundPlayerReceiver;
    private SoundService mSoundService;
    /**
     * This class never assigns it; the player methods check it for null, or rely on it being set
     * when the player is active.
     */
    View playerControlsView;

    @Override
    public void onVoiceTag(TagParent tag, int offset, boolean isOpening) {
        VoiceReference voiceReference = ((VoiceTag) tag).getReference();

        if (isOpening) {
            if (voiceReference.getStart() != null)
                return;
            voiceReference.setStart(offset);
        } else {
            if (voiceReference.getEnd() != null)
                return;
            voiceReference.setEnd(offset);
        }

        // Each newly set offset is persisted at once, so the completed references are skipped by
        // addVoiceReferences on the next run.
        VoiceReferencesPersister.persist(voiceReference);
        Log.d(TAG_BUILD_REFERENCE, "onVoiceTag: update> voice> adding: " + tag.getTagName() + ", isOpening?" + isOpening + ", position:" + offset);
    }

    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            SoundService.LocalBinder binder = (SoundService.LocalBinder) service;
            // The cast works only when the service returns a SoundService.LocalBinder, which means
            // it runs in this app's process.
            mSoundService = binder.getService();
            Log.d(TAG, "service> onServiceConnected: " + mSoundService.hashCode());
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "service> onServiceDisconnected: ");
            mBound = false;
        }
    };


    /**
     * Toggles between pause and resume on the bound service and swaps the play and pause icons to
     * match; nothing happens while unbound or without player controls.
     */
    protected void pauseClicked() {
        if (mBound) {
            if (playerControlsView != null) {
                if (mSoundService.isPlaying()) {
                    mSoundService.pausePlayer();
                    ((ImageButton) playerControlsView.findViewById(R.id.btn_play_pause)).setImageResource(R.drawable.ic_play);
                } else {
                    mSoundService.resumePlayer();
                    ((ImageButton) playerControlsView.findViewById(R.id.btn_play_pause)).setImageResource(R.drawable.ic_pause);
                }
            }
        }
    }

    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The download id is -1 when the intent carries no id extra, and it is passed on to
            // DownloadHelper as is.
            long id = intent.getLongExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            Log.d(TAG, "onReceive: ACTION_DOWNLOAD_COMPLETED --> " + id);
            new DownloadHelper().downloadedComplete(id);
        }
    };

    /**
     * The user-initiated variant; the service's next-voice broadcast calls nextClicked with false
     * instead.
     */
    protected void nextClickedByUser() {
        nextClicked(true);
    }

    /**
     * Advances playback to the next voice reference. It brings the page holding the current
     * reference into view and computes the page-relative offset just after that reference. If that
     * offset lies within the page, the reference there is played; otherwise it turns the page, or
     * switches to the other visible page on landscape tablets, and looks again near the new page's
     * start. Playback stops when no reference is found.
     */
    void nextClicked(boolean isUserClicked) {
        Log.d(TAG, "nextClicked: START");
        // Looks up the reference the service is currently playing; the navigation below needs it
        // and its end offset to be present.
        VoiceReference currentVoiceReference = VoiceReferencesPersister.getVoiceReference(mSoundService.getCurrentVoiceId());

        Page page = ReaderHelper.getPageFromMark(getContentView(), currentVoiceReference);
        if (page == null)
            page = getContentView().getCurrentBookPage(mIsLeftPage);

        // When the reference's page differs from the page in view, the view jumps to it and
        // redraws, so the page-relative offsets below refer to the visible text.
        boolean isSamePage = page.getPageNumber().equals(getContentView().getCurrentBookPage(mIsLeftPage).getPageNumber());
        if (!isSamePage) {
            getContentView().showPage(page.getPageNumber(), null);
            getContentView().refreshCurrentPage();
        }

        if (!mSoundService.isPlaying())
            ((ImageButton) playerControlsView.findViewById(R.id.btn_play_pause)).setImageResource(R.drawable.ic_pause);

        // current reference will be highlighted and voiced.
        int nextReferenceStart = getNextReferenceStart(page, currentVoiceReference);
        Page tempPage = page;

        VoiceReference voiceReferenceToBePlayed = null;

        logPageInfo("nextClicked: current ", page);
        logReferenceInfo("nextClicked: current ", currentVoiceReference);

        Log.d(TAG, "nextClicked: voice>> expected next reference start: " + nextReferenceStart);

        // in case the start reference out of bounds, we should move to the next page and get a new reference
        if (nextReferenceStart >= page.getContentText().length() - 1) {
            if (ConfigurationOrientation.isPortrait(this) || !Tablet.isTablet(this) || mIsLeftPage) {
                mIsLeftPage = false;
                getContentView().showNext();
            } else {
                mIsLeftPage = true;
            }
            page = getContentView().getCurrentBookPage(mIsLeftPage);

            getContentView().showPage(page.getPageNumber(), null);

            logPageInfo("nextClicked: next", page);

            // take new reference from next page
            int placeHolder = 2;// used when no reference found in the current viewed page, and required to be moved
            int localNextReferenceStart = placeHolder;
            if (nextReferenceStart > (tempPage.getContentText().length() + placeHolder)) {
                localNextReferenceStart = getNextReferenceStart(page, currentVoiceReference);
            }

            // If the offset still lies beyond the new page, the same turn-or-flip rule is applied
            // once more and the search starts at offset 2 of that page.
            if (localNextReferenceStart >= page.getContentText().length() - 1) {
                if (ConfigurationOrientation.isPortrait(this) || !Tablet.isTablet(this) || mIsLeftPage) {
                    getContentView().showNext();
                    mIsLeftPage = false;
                } else {
                    mIsLeftPage = true;
                }
                page = getContentView().getCurrentBookPage(mIsLeftPage);
                logPageInfo("nextClicked: next next", page);
                nextReferenceStart = placeHolder;
            } else {
                nextReferenceStart = localNextReferenceStart;
            }

            Log.d(TAG, "nextClicked: expected next reference start: " + nextReferenceStart);
            voiceReferenceToBePlayed = ReaderHelper.getVoiceReference(page, nextReferenceStart);
        } else if (nextReferenceStart > 0) {
            // highlight start offset
            Log.d(TAG, "nextClicked: same page <-");
            voiceReferenceToBePlayed = ReaderHelper.getVoiceReference(page, nextReferenceStart);
        } else {
            Log.e(TAG, "nextClicked: nextClicked: no reference at: " + nextReferenceStart);
        }

        if (voiceReferenceToBePlayed != null) {
            Log.d(TAG, "nextClicked: selected voiceReference> id: " + voiceReferenceToBePlayed.getId() + ", start:" + voiceReferenceToBePlayed.getStart() + ", end: " + voiceReferenceToBePlayed.getEnd());
            highlightAndPlay(isUserClicked, page, voiceReferenceToBePlayed);
        } else {
            Log.e(TAG, "nextClicked: no voiceReference");
            stopPlayer();
        }
        Log.d(TAG, "nextClicked: END");
    }

    /**
     * Highlights the reference's text, then takes the play times from the voice entry that the
     * reference points to. A time of zero becomes -1 and other times are truncated, e.g. 12.7
     * becomes 12. The service is called only while bound.
     */
    private void highlightAndPlay(boolean fromUser, Page page, VoiceReference voiceReferenceToBePlayed) {
        if (voiceReferenceToBePlayed == null)
            return;

        Log.d(TAG, "highlightAndPlay: voiceId: " + voiceReferenceToBePlayed.getId() + ", content:" + voiceReferenceToBePlayed.getContentType() + voiceReferenceToBePlayed.getContentId() + ", starts at: " +  voiceReferenceToBePlayed.getStart() + ", end:" + voiceReferenceToBePlayed.getEnd());

        highlightVoiceText(page, voiceReferenceToBePlayed);
        // play times are taken from the referenced voice entry
        VoiceReference referencedVoice = VoiceReferencesPersister.getVoiceReference(voiceReferenceToBePlayed.getReferenceId());
        Double startTime = referencedVoice.getStartTime();
        int voiceReferenceStart = -1;
        // Comparing the Double with 0 unboxes it, so a missing start or end time throws a
        // NullPointerException.
        if (startTime != 0)
            voiceReferenceStart = startTime.intValue();
        Double endTime = referencedVoice.getEndTime();
        int voiceReferenceEnd = -1;
        if (endTime != 0)
            voiceReferenceEnd = endTime.intValue();
        if (mBound)
            mSoundService.playVoice(fromUser, voiceReferenceToBePlayed.getContentId(), voiceReferenceToBePlayed.getId(), voiceReferenceStart, voiceReferenceEnd);
    }

    /**
     * Converts the reference's absolute end into a position in this page's text by subtracting the
     * page start offset, then steps over whitespace. Example: start offset 500, end 520, spaces at
     * 20 and 21 and a letter at 22 gives 22. A negative position skips the loop and is returned as
     * is, as is a position already at the last character.
     */
    private int getNextReferenceStart(Page page, VoiceReference voiceReference) {
        // get the next starting index of the next voice reference after the one under play
        // 1- get the reference end under play
        int currentContentEnd = voiceReference.getEnd() - page.getStartOffset();

        int whiteSpace = 0;
        // starting index is increased by one place, handling of white space to get a right voice reference
        // next voice reference one
        while (currentContentEnd + whiteSpace < page.getContentText().length() - 1 && currentContentEnd + whiteSpace >= 0 && Character.isWhitespace(page.getContentText().charAt(currentContentEnd + whiteSpace)))
            whiteSpace++;

        Log.d(TAG, "getNextReferenceStart: whiteSpace:" + whiteSpace + ", currentContentEnd: " + currentContentEnd);
        return currentContentEnd + whiteSpace;
    }

    /**
     * Converts the reference's start into a page-relative position and walks whitespace backwards
     * by counting whiteSpace down, then returns the position minus whiteSpace minus 6. Example:
     * start 40 with spaces at 40 and 39 gives whiteSpace -2 and a result of 40 + 2 - 6 = 36. A
     * start of exactly 0 returns 0, which previousClicked treats as a page turn.
     */
    private int getPreviousReferenceEnd(Page page, VoiceReference voiceReference) {
        int currentContentStart = voiceReference.getStart() - page.getStartOffset();
        Log.d(TAG, "getPreviousReferenceEnd: currentContentStart " + currentContentStart);

        int whiteSpace = 0;
        // step back over the white space in front of the current reference
        if (currentContentStart < page.getContentText().length())
            while ((currentContentStart + whiteSpace >= 0 && Character.isWhitespace(page.getContentText().charAt(currentContentStart + whiteSpace))))
                whiteSpace--;

        Log.d(TAG, "getPreviousReferenceEnd: whiteSpace:" + whiteSpace + ", currentContentStart: " + currentContentStart);

        // Subtracting the negative whiteSpace adds the skipped whitespace count back before the
        // fixed 6 is taken off.
        return currentContentStart == 0 ? 0 : currentContentStart - whiteSpace - 6;
    }

    /**
     * Mirror of nextClicked for going back. It shows the page of the current reference, looks just
     * before that reference's start and plays the reference found there. When that point falls at
     * or before the page start, it turns back, or switches visible page on landscape tablets, and
     * looks near the end of that page.
     */
    protected void previousClicked() {
        // here we need to go two times to the previous one as we are always in the next reference
        Log.d(TAG, "previousClicked: START" + "\nisLeftPage? " + mIsLeftPage);
        VoiceReference currentVoiceReference = VoiceReferencesPersister.getVoiceReference(mSoundService.getCurrentVoiceId());
        Page page = ReaderHelper.getPageFromMark(getContentView(), currentVoiceReference);

        if (page == null)
            page = getContentView().getCurrentBookPage(mIsLeftPage);

        boolean isSamePage = page.getPageNumber().equals(getContentView().getCurrentBookPage(mIsLeftPage).getPageNumber());
        if (!isSamePage) {
            getContentView().showPage(page.getPageNumber(), null);
            getContentView().refreshCurrentPage();
        }

        if (!mSoundService.isPlaying())
            ((ImageButton) playerControlsView.findViewById(R.id.btn_play_pause)).setImageResource(R.drawable.ic_pause);

        VoiceReference previousVoiceReference = null;

        // Returns only after the page jump and icon update above; without a current reference
        // there is no offset to step back from.
        if (currentVoiceReference == null) return;

        int previousReferenceEnd = getPreviousReferenceEnd(page, currentVoiceReference);

        logPageInfo("previousClicked: current", page);
        logReferenceInfo("previousClicked: ", currentVoiceReference);
        Log.d(TAG, "previousClicked: expected previous reference end: " + previousReferenceEnd + "-->" + (page.getStartOffset() + previousReferenceEnd));

        // Turning back is mirrored from nextClicked. In portrait, on phones, or when mIsLeftPage
        // is false, the view moves with showPrevious and the flag becomes true; otherwise only the
        // flag flips to false.
        if (previousReferenceEnd <= 0) {
            Log.d(TAG, "previousClicked: previous page <-");
            if (ConfigurationOrientation.isPortrait(this) || !Tablet.isTablet(this) || !mIsLeftPage) {
                mIsLeftPage = true;
                getContentView().showPrevious();
            } else {
                mIsLeftPage = false;
            }
            page = getContentView().getCurrentBookPage(mIsLeftPage);

            logPageInfo("previousClicked: previous", page);
            // An exact 0 means the current reference started the old page, so the search uses the
            // new page's length minus 5, e.g. 795 for 800 characters. A negative result is
            // recomputed relative to the new page.
            previousReferenceEnd = previousReferenceEnd == 0 ? page.getContentText().length() - 5 : getPreviousReferenceEnd(page, currentVoiceReference);
            Log.d(TAG, "previousClicked: expected previous reference end: " + previousReferenceEnd + "-->" + (page.getStartOffset() + previousReferenceEnd));
            previousVoiceReference = ReaderHelper.getVoiceReference(page, previousReferenceEnd);
        } else if (previousReferenceEnd < (page.getEndOffset() - page.getStartOffset())) {
            // highlight start offset
            Log.d(TAG, "previousClicked: same page <-");
            previousVoiceReference = ReaderHelper.getVoiceReference(page, previousReferenceEnd);
        } else {
            Log.e(TAG, "previousClicked: previousClicked: no reference at: " + previousReferenceEnd);
        }

        if (previousVoiceReference != null) {
            logReferenceInfo("previousClicked:", previousVoiceReference);
            highlightAndPlay(true, page, previousVoiceReference);

        } else {
            stopPlayer();
        }

        Log.d(TAG, "previousClicked: END");

    }

    private void logReferenceInfo(String msg, VoiceReference voiceReference) {
        Log.d(TAG, msg + " voiceReference>\n-start: " + voiceReference.getStart() + "\n-end: " + voiceReference.getEnd());
    }

    private void logPageInfo(String msg, Page page) {
        Log.d(TAG, msg + " pageInfo> " +
                "\n-number: " + page.getPageNumber() +
                "\n-startOffset: " + page.getStartOffset() +
                "\n-endOffset: " + page.getEndOffset() +
                "\n-content length: " + page.getContentText().length());
    }


    /**
     * Entry point for play requests from the toolbar and the selection tool. While voice offsets
     * are still being built, it shows an indeterminate progress dialog and returns without queuing
     * playback; the voice task's completion dismisses that dialog. Playback starts only when the
     * service is bound and player controls exist.
     */
    @Override
    public void startPlayer(Page currentPage, VoiceReference voiceReferenceToBePlayed) {
        if (UpdateVoiceReferencesTask.isRunning()) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage(getString(R.string.message_loading_content));
            mProgressDialog.show();
            return;
        }

        if (voiceReferenceToBePlayed == null) {
            Log.e(SelectionTool.class.getSimpleName(), "startPlayer: voice reference not found!");
            return;
        }

        if (mBound && playerControlsView != null) {
            Log.d(SelectionTool.class.getSimpleName(), "startPlayer: player>Play>" + voiceReferenceToBePlayed.getId());

            playerControlsView.setVisibility(View.VISIBLE);
            ((ImageButton) playerControlsView.findViewById(R.id.btn_play_pause)).setImageResource(R.drawable.ic_pause);
            highlightAndPlay(true, currentPage, voiceReferenceToBePlayed);

            // Page number parity picks the side: odd pages set mIsLeftPage false and even pages
            // set it true, e.g. page 7 gives false and page 8 gives true.
            mIsLeftPage = (currentPage.getPageNumber() % 2 != 0) ? false : true;
            logPageInfo("startPlayer: isLeftPage?" + mIsLeftPage, currentPage);

            // The toolbar icon switches to the playing state; stopPlayer swaps it back.
            ImageView view = vToolBar.findViewById(R.id.toolbar_player);
            if (view != null)
                view.setImageResource(R.drawable.ic_audio);
        }
    }


    /**
     * Does nothing without player controls. Otherwise it hides them, resets the button icon, stops
     * the service's player, restores the toolbar icon and clears the voice highlight.
     */
    @Override
    public void stopPlayer() {
        Log.d(TAG, "stopPlayer: player>");

        if (playerControlsView != null) {
            playerControlsView.setVisibility(View.GONE);
            ((ImageButton) playerControlsView.findViewById(R.id.btn_play_pause)).setImageResource(R.drawable.ic_play);
            mSoundService.stopPlayer();
            ImageView view = vToolBar.findViewById(R.id.toolbar_player);
            if (view != null)
                view.setImageResource(R.drawable.ic_audio_active);
            highlightVoiceText(null, null);
        }
    }

    /**
     * True from a loadContent call that deletes pages until loadingPagesComplete, and
     * highlightVoiceText refuses to highlight while it is set.
     */
    private boolean mIsDeletePages;
    /**
     * True from the start of a content load until all pages are loaded; toolbar actions check it
     * and show a loading toast instead.
     */
    private boolean mIsLoading;
    /**
     * Shared timestamp for the load and voice task timing logs; each overwrites the other's value.
     */
    long startTime;
    /**
     * Sets or clears the highlight range on the content view and always redraws the current page
     * afterwards, so the change becomes visible at once.
     */
    private void highlightVoiceText(Page currentPage, VoiceReference voiceReferenceToBePlayed) {
        // without a page and reference (or while pages are being deleted) the highlight is cleared
        if (currentPage == null || voiceReferenceToBePlayed == null || mIsDeletePages) {
            getContentView().clearHighlightRange();
        } else {
            Log.d(TAG, "highlightVoiceText: voice>highlight> voiceId: " + voiceReferenceToBePlayed.getId() + ", contentId: " + getContentView().getCurrentBookPage().getContentId() + ", contentType: " + getContentView().getCurrentBookPage().getContentType());
            getContentView().setHighlightRange(currentPage, voiceReferenceToBePlayed.getStart(), voiceReferenceToBePlayed.getEnd());
        }
        getContentView().refreshCurrentPage();
    }


    /**
     * Reads the system brightness setting, on a 0 to 255 scale, and returns it as a fraction; 255
     * gives 1.0 and 51 gives 0.2. A missing or unparsable value leaves -1 and returns about
     * -0.004, which initSeek truncates to a progress of 0.
     */
    public float getSystemBrightness() {
        String systemBrightness = Settings.System.getString(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        int nBrightnessValue = -1;
        try {
            nBrightnessValue = Integer.parseInt(systemBrightness);
        } catch (Exception e) {
            Log.d(TAG, "getSystemBrightness: ", e);
        }
        Log.d(TAG, "getSystemBrightness: " + nBrightnessValue);
        return nBrightnessValue / (float) 255;
    }

    /**
     * Writes nothing into the bundle and does not call super, so the default saving of view
     * hierarchy state is skipped as well.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }
}
