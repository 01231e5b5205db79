/*
 * Shows one book's detail page: cover, title, quoted author name, brief, a favorite toggle, a
 * download/open button, an index shortcut and share actions. onCreate looks the book up by bookId.
 * Once the views are bound, afterInitialize fills them, retrying the lookup if the book was null,
 * and hands off to setBody and checkIndex. Every click handler reads mBook, so each one needs
 * afterInitialize to have found a book. Started downloads are recorded in RowBook's static maps,
 * keyed by book id and by download id.
 */
package com.evvavik.alqalam.ui.modules.activities.bookSummary;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.github.clans.fab.FloatingActionButton;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.InternertChecker;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.business.utils.AssetsHelper;
import com.evvavik.alqalam.business.utils.DownloadsObserver;
import com.evvavik.alqalam.business.utils.FontHelper;
import com.evvavik.alqalam.business.utils.ImageHandler;
import com.evvavik.alqalam.business.utils.PdfFile;
import com.evvavik.alqalam.business.utils.ShareContent;
import com.evvavik.alqalam.data.api.webServices.contents.ContentApi;
import com.evvavik.alqalam.data.persistor.database.models.Index;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.data.persistor.database.models.index.IndexPersistor;
import com.evvavik.alqalam.data.persistor.database.models.persons.PersonLanguagePersistor;
import com.evvavik.alqalam.ui.modules.activities.FragmentHolderActivity;
import com.evvavik.alqalam.ui.modules.activities.FragmentHolderActivity_;
import com.evvavik.alqalam.ui.widgets.RowBook;

import de.greenrobot.event.EventBus;

import java.util.List;

import nl.v.Button;
import nl.v.ImageView;
import nl.v.TextView;

public class BookDetailsFragment extends Fragment {
    public static final String TAG = BookDetailsFragment.class.getName();

    /**
     * Id of the book to show. The subclass fills it from the fragment arguments before this
     * class's onCreate reads it.
     */
    protected int bookId;
    protected ImageView mImage;
    protected TextView mTitle;
    protected TextView mAuthor;
    protected WebView mWEbView;
    protected TextView mBookBrief;
    protected TextView mFAvorite;
    protected Button mDownloadContent;
    protected Button mIndex;

    FloatingActionButton fab;
    protected Book mBook;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Locale.checkLocale(getActivity().getApplicationContext());
        super.onCreate(savedInstanceState);

        // The result is kept for afterInitialize, which looks the book up again if this returned
        // null.
        mBook = BooksPersistor.getBook(bookId);
    }

    /**
     * Runs after the views are bound. If the book still can't be found it returns at once, and the
     * views keep their layout defaults.
     */
    protected void afterInitialize() {
        if (mBook == null) {
            mBook = BooksPersistor.getBook(bookId);
            if (mBook == null)
                return;
        }
        String imageurl = "";
        // With offline covers enabled, the asset file name is the text after the last '/' of the
        // image URL. For example, ".../covers/12.jpg" gives "12.jpg". With no '/', lastIndexOf
        // gives -1, so the whole URL is used. A null URL looks up "".
        if (getResources().getBoolean(R.bool.HAS_OFFLINE_BOOK_COVER)) {
            // Prefer a cover bundled in the assets, otherwise fall back to the remote image
            boolean isExist = AssetsHelper.isExist(
                    getActivity(),
                    "booksCoverImage",
                    mBook.getImageUrl() == null ? "" : mBook.getImageUrl().substring(mBook.getImageUrl().lastIndexOf('/') + 1)
            );

            if (isExist)
                imageurl = AssetsHelper.getPath(
                        "booksCoverImage",
                        mBook.getImageUrl() == null ? "" : mBook.getImageUrl().substring(mBook.getImageUrl().lastIndexOf('/') + 1)
                );
            else
                imageurl = ContentApi.getUrlOfImage(getContext(), mBook);
        } else
            imageurl = ContentApi.getUrlOfImage(getContext(), mBook);

        ImageHandler.loadImage(getActivity(), mImage, imageurl, null);
        mTitle.setText(mBook.getName());

        // The author name is fetched with the fixed value 1 and the current language, then wrapped
        // in double quotes. For example, Name becomes "Name".
        mAuthor.setText(String.format("\"%s\"", PersonLanguagePersistor.getPersonLanguageName(mBook.getId(), 1, Locale.getCurrentSelectedLanguage())));
        setBody();
        if (BooksPersistor.isFavorite(bookId)) {
            mFAvorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_favourite_selected, 0, 0);
        } else {
            mFAvorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_favourite, 0, 0);
        }
        // The button is labelled downloaded_book only when the book has text content that isn't
        // downloaded yet. Its visibility then follows CAN_DOWNLOAD_BOOK, and INVISIBLE keeps its
        // layout space. Every other case gets the downloaded_pdf label.
        if (mBook.isHasTextContent()) {
            if (!BooksPersistor.isDownloaded(mBook.getId())) {
                mDownloadContent.setText(R.string.downloaded_book);
                if (getResources().getBoolean(R.bool.CAN_DOWNLOAD_BOOK))
                    mDownloadContent.setVisibility(View.VISIBLE);
                else
                    mDownloadContent.setVisibility(View.INVISIBLE);
            } else {
                mDownloadContent.setText(R.string.downloaded_pdf);
            }
        } else
            mDownloadContent.setText(R.string.downloaded_pdf);

        checkIndex(getActivity());
    }

    /**
     * Hides the index button when the book has no indexes (null or empty list). Otherwise a click
     * opens FragmentHolderActivity in INDEX mode for this bookId. The context is final so the
     * listener can capture it.
     */
    private void checkIndex(final Context context) {
        List<Index> indexes = IndexPersistor.getIndexesOfBook(bookId);
        if (indexes == null || indexes.isEmpty()) {
            mIndex.setVisibility(View.INVISIBLE);
            return;
        }
        mIndex.setVisibility(View.VISIBLE);
        mIndex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHolderActivity_.intent(context).mBookId(bookId).mType(FragmentHolderActivity.Type.INDEX.name()).start();
            }
        });
    }

    /**
     * Shows the brief twice: as plain text in mBookBrief and as HTML in the WebView. The brief is
     * parsed into a Spanned and written back to HTML. API 24+ uses compact parsing with
     * consecutive paragraph lines; older versions use the legacy calls.
     */
    private void setBody() {
        String introHtml = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            introHtml += Html.toHtml(Html.fromHtml(mBook.getBrief(), Html.FROM_HTML_MODE_COMPACT), Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE) + "\n\n";
        } else {
            introHtml += Html.toHtml(Html.fromHtml(mBook.getBrief())) + "\n\n";
        }
        // String.valueOf drops the spans Html.fromHtml produced, so the text view gets tag-free
        // plain text.
        mBookBrief.setText(String.valueOf(Html.fromHtml(mBook.getBrief())));
        mBookBrief.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mBookBrief.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + FontHelper.Type.FA_LOTUS.getFileName()));
        mBookBrief.setTextColor(Color.BLACK);
        // Only left-to-right locales force start alignment. Right-to-left locales keep the
        // layout's own alignment.
        if (Locale.isLTR()) {
            mBookBrief.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
        mWEbView.setBackgroundColor(Color.TRANSPARENT);
        mWEbView.setLayerType(View.LAYER_TYPE_NONE, null);
        WebSettings webSettings = mWEbView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");

        mWEbView.setWebChromeClient(new WebChromeClient());
        // The asset base URL lets the relative 'fonts/arial.ttf' in getHTMLData's @font-face load
        // from the app's assets folder.
        mWEbView.loadDataWithBaseURL("file:///android_asset/", getHTMLData(introHtml + ""), "text/html", "UTF-8", "");

    }

    protected void shareClick() {
        shareContent(String.format("%s%s", getString(R.string.share_email_title), mBook.getName()), ShareContent.getBody(getActivity(), mBook));
    }

    /**
     * Opens a plain-text share chooser and also copies the body to the clipboard with a toast.
     * startActivity returns without waiting, so the copy and toast happen whatever the user picks.
     */
    public void shareContent(String subject, String body) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("شارك", body);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.copy_clip_message), Toast.LENGTH_LONG).show();
    }

    protected void fabClick() {
        String subject = String.format("%s%s", getString(R.string.share_email_title), mBook.getName());
        ShareContent.share(getActivity(), ShareContent.To.FACE, subject, ShareContent.getBody(getActivity(), mBook));
    }

    protected void fabtweetClick() {
        String subject = getString(R.string.share_email_title) + mBook.getName();
        // The Twitter text is built here rather than with ShareContent.getBody: label plus book
        // name, a blank line, the brief as plain text, a blank line, then the share tag.
        String body = String.format("%s%s\n\n%s\n\n%s", getString(R.string.share_book_label), mBook.getName(), Html.fromHtml(mBook.getBrief()), getString(R.string.share_tag));
        ShareContent.share(getActivity(), ShareContent.To.TWITTER, subject, body);
    }

    /**
     * Without a connection only a toast is shown and nothing is downloaded.
     */
    protected void startDownloadClick() {
        if (InternertChecker.isConnectingToInternet(getActivity()))
            downloadBook(mBook);
        else
            Toast.makeText(getContext(), getContext().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
    }

    /**
     * A book with text content that isn't downloaded yet has its text loaded through ContentApi.
     * Every other case tries to open the PDF and starts a download only when openPdf returns
     * false. Each path then posts RefreshList and finishes the host activity, so the details
     * screen closes after any download action.
     */
    private void downloadBook(Book docObj) {
        if (docObj.isHasTextContent()) {
            if (!BooksPersistor.isDownloaded(docObj.getId())) {
                ContentApi.loadBookText(getActivity(), docObj.getId());
            } else {
                if (!PdfFile.openPdf(docObj.getId(), getActivity())) {
                    startDownLoad(getActivity(), docObj);
                }
            }
        } else {
            if (!PdfFile.openPdf(docObj.getId(), getActivity())) {
                startDownLoad(getActivity(), docObj);
            }
        }
        EventBus.getDefault().post(new Events.RefreshList());
        getActivity().finish();
        EventBus.getDefault().post(new Events.RefreshList());
    }

    protected void favoriteClick() {
        // Toggles by writing the opposite of the stored state. The state is read again afterwards,
        // so the icon matches what was saved.
        BooksPersistor.updateFavouriteStatus(bookId, !BooksPersistor.isFavorite(bookId));
        if (BooksPersistor.isFavorite(bookId)) {
            mFAvorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_favourite_selected, 0, 0);
        } else {
            mFAvorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_favourite, 0, 0);
        }
    }

    /**
     * The download id is stored under the book id in downloadBooksContainer, and the observer
     * under the download id in downloadBooksObservers. This lets code reach a download from either
     * key.
     */
    private void startDownLoad(Context context, final Book book) {
        Log.d(TAG, "startDownLoad: bookId = " + book.getId());
        DownloadsObserver observer = new DownloadsObserver(bookId);
        long downLoadId = observer.beginDownload(book);
        RowBook.downloadBooksContainer.put(book.getId(), downLoadId);
        RowBook.downloadBooksObservers.put(downLoadId, observer);
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.i("testDetails", "end:onResume");
    }

    /**
     * Wraps textBody in a full HTML page. It sets the text direction from the locale and declares
     * a 'myface' font read from fonts/arial.ttf under the base URL. A centred header holds the
     * book name in black and the author name in white. An empty author name or an empty body adds
     * nothing.
     */
    public String getHTMLData(String textBody) {
        Log.i("textBody", textBody);
        String dir = Locale.isLTR() ? "ltr" : "rtl";
        String authorName = PersonLanguagePersistor.getPersonLanguageName(mBook.getId(), 1, Locale.getCurrentSelectedLanguage());
        String header = "<p style=\"font-family: 'myface'; font-size:20px;text-align:center;color:#000000;line-height: 140%;\">" + mBook.getName() + "</p>" + "" +
                "<p style=\"font-family: 'myface'; font-size:20px;text-align:center;color:#FFFFFF;line-height: 140%;\">" + (TextUtils.isEmpty(authorName) ? "" : authorName) + "</p>";
        return "<html><head>" +
                "<meta charset=\"UTF-8\">" +
                "</head> <style type=\"text/css\">@font-face{ font-family:'myface';font-weight:normal;font-style:normal;src:url('fonts/arial.ttf') ;}</style>" +
                "<body dir=\"" + dir + "\" style=\"font-family: 'myface'; font-size:16px;text-align:justify;color:#000000;line-height: 140%; \">"
                + header + (TextUtils.isEmpty(textBody) ? "" : textBody) + "</body></html>";
    }

}
