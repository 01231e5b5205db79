package com.evvavik.alqalam.business.utils;

import static com.evvavik.alqalam.AppDriver.rowTexts;
import static com.evvavik.alqalam.AppDriver.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.ui.modules.activities.bookSummary.PagerBookDetailsActivity_;
import com.evvavik.alqalam.ui.modules.activities.home.HomeActivity;
import com.evvavik.alqalam.ui.widgets.RowBook;
import com.newline.recycleview.ReadyListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the PDF book ("دفتر الصحراء", book 1504) from Home to its details' button, and does the host's part of a download. */
public final class PdfDriver {
    public static final int BOOK_ID = 1504;
    public static final String BOOK = "دفتر الصحراء";
    public static final String OTHER_BOOK = "رحلة الحرف";

    private PdfDriver() {
    }

    public static RecyclerView shelf(HomeActivity home) throws InterruptedException {
        RecyclerView shelf = ((ReadyListView) home.findViewById(R.id.bookList)).getmRecyclerView();
        waitFor("the shelf", () -> shelf.getChildCount() > 0);
        return shelf;
    }

    /** The shelf row that shows this book's name. */
    public static View row(RecyclerView shelf, String name) {
        List<String> texts = rowTexts(shelf);
        for (int i = 0; i < texts.size(); i++) {
            if (texts.get(i).contains(name)) {
                return shelf.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not on the shelf: " + texts);
    }

    /** Taps the book's row on Home's shelf and opens the activity that the tap starts. */
    public static Activity tapRow(HomeActivity home, String name) throws Exception {
        row(shelf(home), name).performClick();
        Intent next = nextStarted(PagerBookDetailsActivity_.class);
        return Robolectric.buildActivity(PagerBookDetailsActivity_.class, next).setup().get();
    }

    /** The next activity started of this class (others started are passed over), or null. */
    public static Intent nextStarted(Class<? extends Activity> type) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** In the details pager, swipes to the page of this book and gives its download / open button. */
    public static TextView detailsButton(Activity details, String name) throws InterruptedException {
        ViewPager pager = details.findViewById(R.id.pager);
        for (int position = 0; position < pager.getAdapter().getCount(); position++) {
            pager.setCurrentItem(position, false);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                if (name.contentEquals(((TextView) page.findViewById(R.id.book_name)).getText())) {
                    return page.findViewById(R.id.start_download);
                }
            }
        }
        throw new AssertionError("no details page for " + name);
    }

    /** Downloads the book's text from its details (its button's first job), so that the button then serves the PDF. */
    public static void downloadText(HomeActivity home) throws Exception {
        detailsButton(tapRow(home, BOOK), BOOK).performClick();
        waitFor("the book's text", () -> BooksPersistor.isDownloaded(BOOK_ID));
    }

    public static DownloadManager downloadManager() {
        return (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** The host's part of a download: fetches the request's URL from stubs/server into the request's destination. */
    public static File hostFetches(long id) throws Exception {
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloadManager()).getRequest(id));
        File file = new File(request.getDestination().getPath());
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(request.getUri().toString()).openStream(); FileOutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
        return file;
    }

    /** The host saves the download under this name in the request's folder, as it does when the request's name is taken. */
    public static void hostSavesAs(long id, String name) {
        DownloadManager.Request request = shadowOf(downloadManager()).getRequest(id);
        File folder = new File(shadowOf(request).getDestination().getPath()).getParentFile();
        ReflectionHelpers.setField(request, "mDestinationUri", Uri.fromFile(new File(folder, name)));
    }

    /** The host's report on a download: its status and sizes. */
    public static void hostReports(long id, int status, long soFar, long total) {
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloadManager()).getRequest(id));
        request.setTotalSize(total);
        request.setBytesSoFar(soFar);
        request.setStatus(status);
    }

    /** The host's part of a finished download: reports it successful with its sizes and broadcasts the completion. */
    public static void hostCompletes(long id, File file) {
        hostReports(id, DownloadManager.STATUS_SUCCESSFUL, file.length(), file.length());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    /**
     * Runs the main looper's tasks one by one until the condition holds: while a download runs, the app's observer
     * posts its progress without pause, so the looper never falls idle.
     */
    public static void pumpUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 100000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    /** From the other book's details, the pager turned to this book, taps its PDF button: the download it starts, or the viewer it opens. */
    public static Activity tapPdfButton(HomeActivity home) throws Exception {
        Activity details = tapRow(home, OTHER_BOOK);
        detailsButton(details, BOOK).performClick();
        return details;
    }

    /** The book's text, then its PDF downloaded from its details, the host doing its part. */
    public static void downloadPdf(HomeActivity home) throws Exception {
        downloadText(home);
        tapPdfButton(home);
        long id = RowBook.downloadBooksContainer.get(BOOK_ID);
        hostCompletes(id, hostFetches(id));
        waitFor("the PDF listed", () -> PdfFile.isInMyPdfList(BOOK_ID));
    }
}
