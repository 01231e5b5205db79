/*
 * Book list row that shows a cover, title, author, categories, language, download progress and
 * deletion-mode selection, and decides what a tap does. bindViews fills the row from a Book. It
 * loads the cover from bundled assets or a URL, then calls initData for the texts, checkDownload
 * for download and downloaded state, and initCollection for the collection badge. Download state
 * is shared by every row through two static maps: book id to DownloadManager request id, and
 * request id to DownloadsObserver. Deletion mode and the selected ids are static fields of
 * BooksShelfFragment. While attached, each row listens on EventBus for progress of its own book;
 * afterView must run after the child views are set, since its listeners use mBookImage.
 */
package com.evvavik.alqalam.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.business.utils.AssetsHelper;
import com.evvavik.alqalam.business.utils.DownloadsObserver;
import com.evvavik.alqalam.business.utils.ImageHandler;
import com.evvavik.alqalam.business.utils.PdfFile;
import com.evvavik.alqalam.data.api.webServices.contents.ContentApi;
import com.evvavik.alqalam.data.persistor.database.models.Language.language;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.data.persistor.database.models.category.CategoriesLanguagePersistor;
import com.evvavik.alqalam.data.persistor.database.models.persons.PersonLanguagePersistor;
import com.evvavik.alqalam.ui.modules.activities.bookSummary.PagerBookDetailsActivity_;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;
import com.evvavik.alqalam.ui.modules.activities.home.LanguagesDialog;
import com.evvavik.alqalam.ui.modules.activities.reader.ReaderOnePageActivity_;
import com.evvavik.alqalam.ui.modules.fragments.BooksShelfFragment;
import com.newline.recycleview.ViewBinder;
import com.squareup.picasso.Callback;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

import nl.v.ImageView;
import nl.v.RelativeLayout;
import nl.v.TextView;

public class RowBook extends RelativeLayout implements ViewBinder, View.OnClickListener {
    protected ImageView mBookImage;
    protected TextView mBookTitle;
    protected TextView mAuthor;
    protected TextView mCats;
    protected TextView mCatLbl;
    protected ProgressBar mProgress;
    protected ImageView mNewIcon;
    protected ImageView mSelectedIcon;

    protected TextView bookLanguageText;

    protected TextView mDownloadPercent;
    protected ProgressBar mDownloadProgress;
    protected ImageView mCollectionImage;

    /**
     * Set by bindViews and read by the click and touch handlers.
     */
    Book book;
    private int bookId;
    /**
     * Resting cover alpha: saved at the end of checkDownload (1 for an available book, 0.5
     * otherwise). It is restored when a touch ends and raised to 1 when a download finishes.
     */
    float mAlpha;
    private String bookName;
    /**
     * True while a download is tracked for this book; a tap then offers to cancel it instead of
     * opening the book.
     */
    private boolean isInDownloadState = false;

    String TAG = getClass().getSimpleName();

    public RowBook(Context context) {
        super(context);
    }

    public RowBook(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RowBook(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void afterView() {
        // Padding values are raw pixels, not density-scaled.
        this.setPadding(20, 60, 20, 0);
        setOnClickListener(this);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Press feedback. On down or move, a dimmed cover (mAlpha not 1) is lifted to full
                // alpha, while a full-alpha cover gets a white overlay tint instead. Any other
                // action restores the saved alpha and clears the filter.
                if (event.getAction() == event.ACTION_DOWN || event.getAction() == event.ACTION_MOVE) {
                    if (mAlpha != 1f) {
                        mBookImage.setAlpha(1f);
                    } else {

                        mBookImage.setColorFilter(0x99FFFFFF, PorterDuff.Mode.OVERLAY);

                    }
                } else {
                    mBookImage.setAlpha(mAlpha);
                    mBookImage.setColorFilter(0);
                }
                // Runs after the restore above, so collection covers end at full alpha even when
                // mAlpha is 0.5. Returning false leaves the event to the click listener.
                initCollection(book);
                return false;
            }
        });

    }
    /**
     * Cached at bind time; onClick uses it to decide whether the book opens in the reader.
     */
    boolean isHasText;

    @Override
    public void bindViews(Object item, int position) {
        this.book = (Book) item;

        isHasText = book.isHasTextContent();

        bookName = book.getName();
        bookId = book.getId();

        String coverImageUrl;
        // With offline covers enabled, the file name after the last '/' of the image URL is looked
        // up in the booksCoverImage assets folder. For example, ".../covers/12.jpg" is looked up
        // as "12.jpg", and a null URL is looked up as an empty name. When the asset is missing,
        // the remote URL from ContentApi is used.
        if (getResources().getBoolean(R.bool.HAS_OFFLINE_BOOK_COVER)) {
            boolean isCoverExists = AssetsHelper
                    .isExist(getContext(), "booksCoverImage", book.getImageUrl() == null ? "" : book.getImageUrl()
                            .substring(book.getImageUrl().lastIndexOf('/') + 1));
            if (isCoverExists) {
                coverImageUrl = AssetsHelper.getPath("booksCoverImage", book.getImageUrl() == null ? ""
                        : book.getImageUrl().substring(book.getImageUrl().lastIndexOf('/')+ 1));
            } else {
                coverImageUrl = ContentApi.getUrlOfImage(getContext(), book);
            }
        } else {
            coverImageUrl = ContentApi.getUrlOfImage(getContext(), book);
        }
        // The spinner is hidden on success and on error alike, so it does not stay visible once
        // loading ends.
        ImageHandler.loadImage(getContext(), mBookImage,
                coverImageUrl, new Callback() {

                    @Override
                    public void onSuccess() {
                        mProgress.setVisibility(GONE);
                    }

                    @Override
                    public void onError() {
                        mProgress.setVisibility(GONE);
                    }
                });
        // The language label is optional in the layout. If the language key is unknown, the text
        // set by an earlier bind stays in place.
        if (bookLanguageText != null) {
            if (getResources().getBoolean(R.bool.HAS_BOOK_LANGUAGE_ON_COVER)) {
                language lang = language.getLanguage(getContext(), book.getLanguageKey());
                if (lang != null) {
                    bookLanguageText.setText(Locale.getLanguageName(lang));
                }
            } else {
                bookLanguageText.setVisibility(GONE);
            }
        }

        initData(book);

        // Order matters: checkDownload sets the cover alpha and mAlpha, and initCollection then
        // overrides the alpha to 1 for collections.
        checkDownload(bookId);

        initCollection(book);

        // In deletion mode every row shows a selection marker taken from the shared id set; a null
        // set means nothing is selected.
        if (BooksShelfFragment.sShowDeletion) {
            mSelectedIcon.setVisibility(VISIBLE);
            if (BooksShelfFragment.sSelectedIds != null && BooksShelfFragment.sSelectedIds.contains(bookId)) {
                mSelectedIcon.setBackgroundResource(R.drawable.shape_selected);
            } else {
                mSelectedIcon.setBackgroundResource(R.drawable.shape_un_selected_book);
            }
        } else {
            mSelectedIcon.setVisibility(GONE);
        }

    }

    private void initCollection(Book book) {
        if (book.isCollection()) {
            mCollectionImage.setVisibility(VISIBLE);
            mBookImage.setAlpha(1f);
        } else {
            mCollectionImage.setVisibility(GONE);
        }
    }

    /**
     * Collection rows carry ids offset by the virtual_collection_id resource, so the author and
     * categories come from a book looked up by row id minus that offset. For example, with an
     * offset of 100000, row id 100007 looks up 7.
     */
    private void initData(Book model){
        if (mBookTitle != null) {
            mBookTitle.setText(model.getName());
        }
        if (mAuthor != null) {
            Book bookModel = model;
            if (bookModel.isCollection()) {
                bookModel = BooksPersistor.getBookFromCollection(model.getId() - getContext().getResources().getInteger(R.integer.virtual_collection_id));
                // When the lookup finds nothing, the author text from a previous bind is left
                // unchanged.
                if (bookModel != null) {
                    mAuthor.setText(PersonLanguagePersistor.getPersonLanguageName(bookModel.getId(),
                            1, Locale.getCurrentSelectedLanguage()));
                }
            } else {
                mAuthor.setText(PersonLanguagePersistor.getPersonLanguageName(model.getId(),
                        1, Locale.getCurrentSelectedLanguage()));
            }
        }
        // Categories appear only when the view exists and HAS_CATEGORIES is set. The label's
        // visibility follows the value's, and an empty string hides both.
        if (mCats != null && getResources().getBoolean(R.bool.HAS_CATEGORIES)) {
            String cats;
            if (model.isCollection()) {
                Book bookModel = BooksPersistor.getBookFromCollection(model.getId() - getContext().getResources().getInteger(R.integer.virtual_collection_id));
                cats = CategoriesLanguagePersistor.getCategoriesAsString(bookModel, Locale.getCurrentSelectedLanguage());
            }else{
                 cats = CategoriesLanguagePersistor.getCategoriesAsString(model, Locale.getCurrentSelectedLanguage());
            }
            if (!TextUtils.isEmpty(cats)) {
                mCats.setText(cats);
                mCats.setVisibility(VISIBLE);
                if (mCatLbl != null) {
                    mCatLbl.setVisibility(VISIBLE);
                }
            } else {
                mCats.setVisibility(GONE);
                if (mCatLbl != null) {
                    mCatLbl.setVisibility(GONE);
                }
            }
        } else {
            if (mCats != null) {
                mCats.setVisibility(GONE);
            }
            if (mCatLbl != null) {
                mCatLbl.setVisibility(GONE);
            }
        }
    }

    /**
     * Decision order: an unbound row or a non-positive id does nothing. A collection opens
     * HomeActivity with the collection id (row id minus offset). An active download asks to
     * cancel, and deletion mode toggles selection. Otherwise a downloaded text book opens the
     * reader, and any other book opens the details pager.
     */
    @Override
    public void onClick(View clickedView) {
        if (bookId <= 0) {
            return;
        }
        if (book.isCollection()) {
            getContext().startActivity(new Intent(getContext(), HomeActivity.class).putExtra(HomeActivity.EXTRA_COLLECTION_ID, bookId - getContext().getResources().getInteger(R.integer.virtual_collection_id)));
        }else {
            if (isInDownloadState) {
                showStopDialog(bookName);
            } else {
                if (BooksShelfFragment.sShowDeletion) {
                    if (BooksShelfFragment.sSelectedIds == null) {
                        // Created on first toggle so the shared set exists before anything is
                        // added.
                        BooksShelfFragment.sSelectedIds = new HashSet<>();
                    }
                    if (BooksShelfFragment.sSelectedIds.contains(bookId)) {
                        BooksShelfFragment.sSelectedIds.remove(bookId);
                        mSelectedIcon.setBackgroundResource(R.drawable.shape_un_selected_book);
                    } else {
                        mSelectedIcon.setBackgroundResource(R.drawable.shape_selected);
                        BooksShelfFragment.sSelectedIds.add(bookId);
                    }
                } else {
                    if (isHasText && BooksPersistor.isDownloaded(bookId)) {
                        // When language is shown on covers, the book's language becomes the
                        // current non-persisted locale and font, and HomeActivity is restarted.
                        // The current activity is finished, which assumes the context is an
                        // Activity, and the reader is then started.
                        if(getResources().getBoolean(R.bool.HAS_BOOK_LANGUAGE_ON_COVER)) {
                            Locale.setNonPersistedLocale(getContext(), book.getLanguageKey());
                            LanguagesDialog.setFontByLanguageKey(book.getLanguageKey());
                            getContext().startActivity(new Intent(getContext(), HomeActivity.class));
                            ((Activity) getContext()).finish();
                        }
                        ReaderOnePageActivity_.intent(getContext()).mBookId(bookId).start();
                    } else if (PdfFile.isInMyPdfList(bookId)) {
                        // The parent's tag must hold a LinkedList<Integer> of book ids for the
                        // pager to page through; any other tag type fails the cast.
                        LinkedList<Integer> bookIds = (LinkedList<Integer>) ((ViewGroup) clickedView.getParent()).getTag();
                        Log.i("testDetails", "before:" + System.currentTimeMillis());
                        PagerBookDetailsActivity_.intent(getContext()).bookId(bookId).extra("ids", bookIds).start();
                    } else {
                        LinkedList<Integer> bookIds = (LinkedList<Integer>) ((ViewGroup) clickedView.getParent()).getTag();
                        Log.i("testDetails", "before:" + System.currentTimeMillis());
                        PagerBookDetailsActivity_.intent(getContext()).bookId(bookId).extra("ids", bookIds).start();
                        Log.i("testDetails", "after:" + System.currentTimeMillis());
                    }
                }
            }
        }

    }

    /**
     * Shared across all rows: book id to DownloadManager request id for downloads in progress. An
     * absent key means the book is not downloading.
     */
    public static Map<Integer, Long> downloadBooksContainer = new HashMap<>();
    /**
     * Shared across all rows: request id to the DownloadsObserver watching that request.
     */
    public static Map<Long, DownloadsObserver> downloadBooksObservers = new HashMap<>();

    /**
     * A book with a request entry is shown as downloading, with the percent taken from
     * DownloadsObserver.updateDownload. The cover is at full alpha when a PdfFile exists or the
     * book is downloaded, and at half otherwise. The new icon appears only for a PdfFile not yet
     * opened. Visibilities change only when they differ, and the final alpha is saved in mAlpha.
     */
    private void checkDownload(int bookId) {
        Long requestId = downloadBooksContainer.get(bookId);
        if (downloadBooksContainer.isEmpty() || requestId == null) {
            mDownloadPercent.setText("");
            if (mDownloadPercent.getVisibility() == VISIBLE) {
                mDownloadPercent.setVisibility(GONE);
            }
            this.isInDownloadState = false;
            if (mDownloadProgress.getVisibility() == VISIBLE) {
                mDownloadProgress.setVisibility(GONE);
            }
        } else {
            this.isInDownloadState = true;
            int progress = DownloadsObserver.updateDownload(requestId, bookId, false);
            // "%d%%" renders, for example, 42 as "42%".
            mDownloadPercent.setText(String.format("%d%%", progress));
            if (mDownloadPercent.getVisibility() == GONE) {
                mDownloadPercent.setVisibility(VISIBLE);
            }
            if (mDownloadProgress.getVisibility() == GONE) {
                mDownloadProgress.setVisibility(VISIBLE);
            }
        }
        PdfFile myPdfFile = PdfFile.getPdfById(bookId);
        if ((myPdfFile != null) || (BooksPersistor.isDownloaded(bookId))) {
            if (mBookImage.getAlpha() != 1f) {
                mBookImage.setAlpha(1f);
            }
        } else {
            if (mBookImage.getAlpha() != 0.5f) {
                mBookImage.setAlpha(0.5f);
            }
        }
        if ((myPdfFile != null) && (!myPdfFile.isOpenedBefore())) {
            if (mNewIcon.getVisibility() == GONE) {
                mNewIcon.setVisibility(VISIBLE);
            }
        } else {
            if (mNewIcon.getVisibility() == VISIBLE) {
                mNewIcon.setVisibility(GONE);
            }
        }
        mAlpha = mBookImage.getAlpha();
    }

    /**
     * Reverse lookup: scans the entries for the first book id mapped to this request id and
     * removes it. The -1 start marks no match, so keys of -1 or lower are never removed.
     */
    public static void removeRequestRefference(long id) {
        int bookId = -1;
        if (downloadBooksContainer.containsValue(id)) {
            for (Map.Entry<Integer, Long> entry : downloadBooksContainer.entrySet()) {
                if (entry.getValue().equals(id)) {
                    bookId = entry.getKey();
                    break;
                }
            }
        }
        if (bookId > -1) {
            downloadBooksContainer.remove(bookId);
        }
    }

    public static void removeFileObserver(long id) {
        if (downloadBooksObservers != null || !downloadBooksObservers.isEmpty()) {
            if (downloadBooksObservers.containsKey(id)) {
                downloadBooksObservers.remove(id);
            }
        }
    }

    private void showStopDialog(final String title) {

        String msg = getResources().getString(R.string.stop_download_msg);
        // The request id is read from the row's bookId field when Yes is pressed, not when the
        // dialog is built. On Yes the app-level request is stopped; if a request id is known, it
        // is removed from DownloadManager and from both maps. RefreshList is then posted so lists
        // rebind.
        new AlertDialog.Builder(getContext()).setTitle(title).setMessage(msg).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                DownloadManager manager = (DownloadManager) getContext().getSystemService(
                        Context.DOWNLOAD_SERVICE);
                Long reqId = downloadBooksContainer.get(bookId);
                BaseApplication.stopRequest(bookId);
                if (reqId != null) {
                    manager.remove(reqId);
                    RowBook.removeRequestRefference(reqId);
                    RowBook.removeFileObserver(reqId);
                    EventBus.getDefault().post(new Events.RefreshList());
                }
            }
        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

            }
        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows attach and detach, so a recycled row only receives events while it
        // is on screen.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers this on the main thread because of the method name. Events for other books
     * are ignored. Any percent shows the bar and text, and -1 ends the download: progress is
     * hidden and, if the book is now stored, the new icon is shown and the cover and mAlpha go to
     * 1.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(Events.UpdateDownloadPercent event) {
        int bookId = event.bookId;
        int progress = event.percent;
        if (this.bookId == bookId) {
            Log.i(TAG, bookId + ":" + progress);
            mDownloadPercent.setText(progress + "%");
            isInDownloadState = true;
            if (mDownloadPercent.getVisibility() == GONE) {
                mDownloadPercent.setVisibility(VISIBLE);
            }
            if (mDownloadProgress.getVisibility() == GONE) {
                mDownloadProgress.setVisibility(VISIBLE);
            }
            if (progress == -1) {
                isInDownloadState = false;
                mDownloadPercent.setVisibility(GONE);
                mDownloadProgress.setVisibility(GONE);
                if (BooksPersistor.isDownloaded(this.bookId)) {
                    mNewIcon.setVisibility(VISIBLE);
                    mAlpha = 1f;
                    if (mBookImage.getAlpha() != 1f) {
                        mBookImage.setAlpha(1f);
                    }
                }
            }
        }
    }

}
