/*
 * Toolbar for the book text screen that slides in and out together with an ActionBar and drives a
 * single PDF button through local and download states. pdfClicked either opens a local PDF through
 * ITextBookCallBack, or starts a download via DownloadsObserver and records it in RowBook's shared
 * maps, or asks whether to stop the running download. updatePercent and setDownloadFailed then
 * move the button and the percentage label back. TextToolBar_ fills mPdf and percent_download and
 * calls afterView after inflation, and the toolbar listens on the default EventBus only while it
 * is attached to a window.
 */
package com.evvavik.alqalam.ui.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.InternertChecker;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.business.utils.DownloadHelper;
import com.evvavik.alqalam.business.utils.DownloadsObserver;
import com.evvavik.alqalam.business.utils.PdfFile;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.evvavik.alqalam.ui.modules.activities.ITextBookCallBack;
import com.evvavik.alqalam.ui.modules.activities.reader.callback.SideMenuCallback;
import com.evvavik.alqalam.ui.modules.fragments.SearchDialogFragment;
import com.evvavik.alqalam.ui.modules.fragments.SearchDialogFragment_;

import de.greenrobot.event.EventBus;

import java.io.File;

import nl.v.ImageView;

public class TextToolBar extends Toolbar {
    /**
     * download manager refId, <code>null</code> until a download is started
     */
    Long refId;
    protected ImageView mPdf;
    protected TextView percent_download;
    protected SlidingMenu mSideMenu;
    protected Book mBook;
    protected ActionBar mActionBar;
    protected int bookId;
    /**
     * True from startDownLoad until a terminal percent or a failure is reported. pdfClicked uses
     * it to choose between starting a download and offering to stop one, and updatePercent ignores
     * values while it is false.
     */
    boolean downloadProgress = false;
    private SideMenuCallback mSideMenuCallback;
    private SearchDialogFragment mSearchDialogFragment;
    /**
     * False while a slide animation runs, so toggle calls made during those 300 ms are ignored
     * instead of stacking animations.
     */
    boolean animeEnd = true;
    private ITextBookCallBack mTextBookCallBack;
    /**
     * The default validator accepts every click; setOnClickActionValidator can replace it to block
     * menuClick.
     */
    OnItemClickValidator mOnClickValidator = new OnItemClickValidator() {
        @Override
        public boolean validateClick() {
            return true;
        }
    };

    public TextToolBar(Context context) {
        super(context);
    }

    public TextToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextToolBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Called by TextToolBar_ once the child views are bound. The search dialog fragment is built
     * only the first time.
     */
    protected void afterView() {
        if (mSearchDialogFragment == null) {
            mSearchDialogFragment = SearchDialogFragment_.builder().build();
        }
    }

    public void setSupportActionBar(ActionBar actionBar) {
        mActionBar = actionBar;
    }

    public void show() {
        if (mActionBar != null) {
            mActionBar.show();
        }
    }

    /**
     * To hide, the bar slides up by its measured height, and the ActionBar is hidden when the
     * slide ends. To show, the ActionBar is shown first and the bar slides back down. For a height
     * of 56 px, translationY goes from 0 to -56 to hide and from -56 to 0 to show. With no
     * ActionBar set, nothing happens.
     */
    public void toggle() {
        if (!animeEnd)
            return;
        if (mActionBar != null) {
            if (mActionBar.isShowing()) {
                animeEnd = false;
                ObjectAnimator animY = ObjectAnimator.ofFloat(this, "translationY", 0, -getMeasuredHeight());
                animY.setDuration(300);
                animY.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (mActionBar != null) {
                            mActionBar.hide();
                        }
                        animeEnd = true;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                animY.start();

            } else {
                animeEnd = false;
                ObjectAnimator animY = ObjectAnimator.ofFloat(this, "translationY", -getMeasuredHeight(), 0);
                animY.setDuration(300);
                animY.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // Shown when the slide starts, so the bar is on screen while it moves down
                        // into place.
                        if (mActionBar != null) {
                            mActionBar.show();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (mActionBar != null) {
                            mActionBar.show();
                        }
                        animeEnd = true;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                animY.start();
            }
        }
    }

    /**
     * Requires mPdf and percent_download to be bound. A book already in the PDF list gets the open
     * icon and its percentage label is hidden. Otherwise only the icon changes to download, and
     * the label's visibility is left as it was.
     */
    public void setBookId(int bookId) {
        this.bookId = bookId;
        if (PdfFile.isInMyPdfList(this.bookId)) {
            mPdf.setImageResource(R.drawable.ic_open_pdf);
            percent_download.setVisibility(View.GONE);
        } else {
            mPdf.setImageResource(R.drawable.ic_download_pdf);
        }
    }

    /**
     * Resets the button after a failed download of book id. It removes the id from the PDF list so
     * the next click downloads again, clears the running flag, resets the label to 0% and hides
     * it, and shows the download icon.
     */
    public void setDownloadFailed(int id) {
        Log.d("TextToolBar", "setDownloadFailed: " + id);
        PdfFile.removeFromPdfList(id);
        downloadProgress = false;
        percent_download.setText("0%");
        percent_download.setVisibility(View.GONE);
        mPdf.setVisibility(View.VISIBLE);
        mPdf.setImageResource(R.drawable.ic_download_pdf);
    }

    public void setBookObject(Book book) {
        mBook = book;
    }

    /**
     * The branch depends first on whether a PdfFile record exists for bookId, then on
     * downloadProgress. A record opens the file. With no record and no download, a download starts
     * if the device is online. While a download runs, the stop dialog opens, which needs mBook set
     * for its title.
     */
    protected void pdfClicked() {
        PdfFile pdf = PdfFile.getPdfById(this.bookId);
        File file = null;
        if (pdf != null)
            file = new File(pdf.getPdfPath());

        if (file != null) {
            if (mTextBookCallBack != null) {
                mTextBookCallBack.openLocalPdf(file);
            }
            mPdf.setImageResource(R.drawable.ic_open_pdf);
            percent_download.setVisibility(View.GONE);
        } else if (!downloadProgress) {
            if (InternertChecker.isConnectingToInternet(getContext())) {
                mPdf.setVisibility(View.GONE);
                percent_download.setVisibility(View.VISIBLE);
                startDownLoad();
            } else {
                Toast.makeText(getContext(), getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
        } else {
            showStopDialoge(mBook.getName());
        }
    }

    /**
     * Opens the side menu from the end edge, but only when a callback is set and the validator
     * allows the click.
     */
    protected void menuClick() {
        if (mSideMenuCallback != null && mOnClickValidator.validateClick())
            mSideMenuCallback.openMenu(Gravity.END);
    }

    public SlidingMenu getmSideMenu() {
        return mSideMenu;
    }

    public void setmSideMenu(SlidingMenu mSideMenu) {
        this.mSideMenu = mSideMenu;
    }
    /**
     * Needs mBook to be set. The DownloadsObserver is keyed by bookId while RowBook's container
     * map is keyed by mBook's id, so setBookId and setBookObject must describe the same book. The
     * two static maps let code outside this toolbar find the reference id for a book and the
     * observer for a reference id.
     */
    private void startDownLoad() {
        Log.d("TextToolBar", "startDownLoad: bookId = "+mBook.getId());
        DownloadsObserver downloadsObserver = new DownloadsObserver(this.bookId);
        refId = downloadsObserver.beginDownload(mBook);
        downloadProgress = true;

        RowBook.downloadBooksContainer.put(mBook.getId(), refId);
        RowBook.downloadBooksObservers.put(refId, downloadsObserver);
    }

    /**
     * Ignored unless a download is running. -2 (stopped or failed) ends the download, shows the
     * button again and picks its icon from the PDF list. -1 or any value of 100 or more ends the
     * download and shows the open icon. A value from 0 to 99, such as 42, is shown as "42%".
     */
    public void updatePercent(int percent) {
        Log.d("TextToolBar", "updatePercent: " + percent+", downloading: "+downloadProgress);
        if (!downloadProgress)
            return;
        if (percent == -2) {
            refId = null;
            downloadProgress = false;
            percent_download.setVisibility(View.GONE);
            mPdf.setVisibility(View.VISIBLE);
            setBookId(mBook.getId());
            return;
        }
        percent_download.setVisibility(View.VISIBLE);
        // INVISIBLE, unlike GONE, keeps the button's place in the layout while the label shows
        // progress.
        mPdf.setVisibility(View.INVISIBLE);
        if (percent < 100 && percent != -1) {
            percent_download.setText(String.valueOf(percent) + "%");
        } else {
            percent_download.setVisibility(View.GONE);
            mPdf.setVisibility(View.VISIBLE);
            mPdf.setImageResource(R.drawable.ic_open_pdf);
            refId = null;
            downloadProgress = false;
        }
    }

    public void setITextBookCallBack(ITextBookCallBack textBookCallBack) {
        mTextBookCallBack = textBookCallBack;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached and unregistered on detach, so the default bus does not
        // keep delivering events to a toolbar that has left the window.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers to methods named onEventMainThread on the main thread. The search dialog
     * is dismissed only if it exists and is currently showing, so a repeated event does nothing.
     */
    public void onEventMainThread(Events.HideSearchDialog event) {
        if (mSearchDialogFragment != null && mSearchDialogFragment.getDialog() != null && mSearchDialogFragment.getDialog().isShowing())
            mSearchDialogFragment.dismiss();
    }


    /**
     * The dialog is titled with the book name. Yes stops the download only if refId is still set,
     * because updatePercent clears it when a download ends, and then posts RefreshList. No just
     * closes the dialog.
     */
    private void showStopDialoge(String message) {
        String stopMessage = getResources().getString(R.string.stop_download_msg);
        new AlertDialog.Builder(getContext())
                .setTitle(message)
                .setMessage(stopMessage)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(refId != null) {
                            new DownloadHelper().stopDownload(refId, bookId);
                            EventBus.getDefault().post(new Events.RefreshList());
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * callback to handle click to open side menu
     */
    public void setSideMenuDrawerCallBack(SideMenuCallback sideMenuCallback) {
        mSideMenuCallback = sideMenuCallback;
    }

    /**
     * Replaces the validator that menuClick consults before opening the side menu.
     */
    public void setOnClickActionValidator(OnItemClickValidator validator) {
        mOnClickValidator = validator;
    }

    public interface OnItemClickValidator {
        public boolean validateClick();
    }

}
