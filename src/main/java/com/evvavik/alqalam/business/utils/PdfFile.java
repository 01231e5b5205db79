/*
 * Keeps a registry of downloaded pdf books in memory and in the app preferences, and opens them.
 * Every public static operation goes through getPdfList, which fills the shared mPdfFiles cache
 * from the stored JSON when the cache is empty. Each change is written back by updateStorage as a
 * JSON array. Entries are keyed by book id, so adding an id that is already present replaces the
 * old entry and deletes its file. openPdf checks the entry and its file, then hands the file
 * either to the built-in MuPDF viewer or to an external viewer, depending on a resource flag.
 * copyAssets seeds the registry from pdfs bundled in the assets.
 */
package com.evvavik.alqalam.business.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.artifex.mupdfdemo.managers.LanguageDirection;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.business.json.JsonParser;
import com.evvavik.alqalam.data.persistor.database.models.Language.language;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A downloaded pdf book, kept as a JSON list in the shared preferences.
 */
public class PdfFile {

    public static final String TAG = "PdfFile";
    /**
     * Process-wide cache of entries shared by all static methods. It stays empty until getPdfList
     * loads it, and it is wrapped so that single list calls are synchronized.
     */
    @JsonIgnore
    private static List<PdfFile> mPdfFiles = Collections.synchronizedList(new ArrayList<PdfFile>());
    String bookName;
    int bookId;
    String pdfPath;
    long pdfSize;
    boolean isComplete;
    long reference;
    boolean isOpenedBefore;

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getPdfPath() {
        return pdfPath;
    }

    public void setPdfPath(String pdfPath) {
        this.pdfPath = pdfPath;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    public boolean isOpenedBefore() {
        return isOpenedBefore;
    }

    public void setOpenedBefore(boolean openedBefore) {
        isOpenedBefore = openedBefore;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public long getPdfSize() {
        return pdfSize;
    }

    public void setPdfSize(long pdfSize) {
        this.pdfSize = pdfSize;
    }

    public long getReference() {
        return reference;
    }

    public void setReference(long reference) {
        this.reference = reference;
    }

    @JsonIgnore
    synchronized public static void addToPdfList(PdfFile pdfFile) {
        // Dropping any entry with the same book id first keeps ids unique. That step also deletes
        // the old entry's file from disk and writes the shortened list, before the new entry is
        // added and written again.
        removeFromPdfList(pdfFile.bookId);
        getPdfList().add(pdfFile);
        updateStorage();
    }

    /**
     * Removes the entry for the id and deletes its file if the file is present. Storage is
     * rewritten even when no entry matched.
     */
    @JsonIgnore
    public static void removeFromPdfList(int bookId) {
        PdfFile pdfFile = getPdfById(bookId);
        if (pdfFile != null) {
            File f = new File(pdfFile.pdfPath);
            if (f.exists())
                f.delete();
            getPdfList().remove(pdfFile);
        }
        updateStorage();
    }


    @JsonIgnore
    public static boolean isInMyPdfList(int bookId) {
        PdfFile pdf = getPdfById(bookId);
        // An entry whose file no longer exists is treated as absent and pruned from the stored
        // list, so this check can change storage.
        if (pdf != null)
            if (new File(pdf.pdfPath).exists())
                return true;
            else
                removeFromPdfList(bookId);
        return false;
    }

    /**
     * Linear search over the cached list that returns the first entry with this id, or null.
     */
    @JsonIgnore
    public static PdfFile getPdfById(int bookId) {
        for (PdfFile pdf : getPdfList())
            if (pdf.bookId == bookId)
                return pdf;
        return null;
    }

    @JsonIgnore
    public static void setOpened(int id) {
        // Only the first matching entry is flagged. The list is written back whether or not a
        // match was found.
        for (PdfFile pdf : getPdfList())
            if (pdf.bookId == id) {
                pdf.setOpenedBefore(true);
                break;
            }
        updateStorage();
    }

    @JsonIgnore
    public static String getPdfDirectory() {
        // Concatenating with an empty string turns the returned directory File into its path
        // string.
        return BaseApplication.context.getExternalFilesDir("Documents") + "";
    }

    /**
     * Collects ids in list order into a new list, so changing the result does not touch the
     * registry.
     */
    @JsonIgnore
    public static List<Integer> getIdsList() {
        List<Integer> ids = new ArrayList<>();
        for (PdfFile pdf : getPdfList())
            ids.add(pdf.getBookId());
        return ids;
    }

    /**
     * Returns true only when the id has an entry whose file exists and that is marked complete. An
     * incomplete entry is removed, with its file deleted, and false is returned.
     */
    public static boolean openPdf(int id, Context ctx) {
        if (isInMyPdfList(id)) {
            PdfFile pdf = getPdfById(id);
            if (pdf.isComplete()) {
                // With this flag set, the locale is switched to the book's language and the
                // calling context, which must be an Activity here, is finished before the viewer
                // is started.
                if (ctx.getResources().getBoolean(R.bool.HAS_BOOK_LANGUAGE_ON_COVER)) {
                    Locale.setNonPersistedLocale(ctx, BooksPersistor.getBook(id).getLanguageKey());
                    Locale.checkLocale(ctx);
                    ((Activity) ctx).finish();
                }
                File file = new File(pdf.pdfPath);
                Intent target = new Intent(Intent.ACTION_VIEW);
                // The external viewer gets a content URI from the app's FileProvider, under the
                // package name plus ".provider", with read permission granted, rather than a raw
                // file path.
                target.setDataAndType(FileProvider.getUriForFile(ctx,
                        ctx.getApplicationContext().getPackageName() + ".provider", file), "application/pdf");
                target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                {
                    // The built-in viewer instead receives the plain file path as a Uri, a share
                    // text and the reading direction.
                    if (ctx.getResources().getBoolean(R.bool.PDF_INTERNAL)) {
                        Book book = BooksPersistor.getBook(id);
                        // The share text is the share title followed directly by the book name,
                        // then a newline and the body from ShareContent.getBody.
                        String share = String.format("%s%s", ctx.getString(R.string.share_email_title), book.getName());
                        share = share + "\n" + ShareContent.getBody(ctx, book);
                        // A writing direction of "ltr", in any case, selects LTR. Every other
                        // value, including "rtl", selects RTL.
                        Intent i = MuPDFActivity.getLaunchIntent(ctx, Uri.parse(pdf.getPdfPath()), id, share, language.getLanguage(ctx, book.getLanguageKey()).getLanguageWriting_direction().equalsIgnoreCase("ltr") ? LanguageDirection.LTR
                                        : LanguageDirection.RTL,
                                new java.util.Locale(book.getLanguageKey()));
                        ctx.startActivity(i);
                    } else {
                        ctx.startActivity(target);
                    }

                }

                // Only the in-memory entry is flagged here; it reaches storage with the next
                // updateStorage call.
                pdf.setOpenedBefore(true);
                return true;
            } else
                removeFromPdfList(id);
        }
        return false;
    }

    @SuppressWarnings("ConstantConditions")
    @JsonIgnore
    private static List<PdfFile> getPdfList() {
        // A non-empty cache is returned as is, while an empty one is reloaded from preferences on
        // every call.
        if (!mPdfFiles.isEmpty())
            return mPdfFiles;
        String pdfFiles = BaseApplication.sMyPrefs.pdf().get();
        // Blank text, an empty JSON array and the JSON string "" that updateStorage writes for an
        // empty list all mean no entries.
        if (!TextUtils.isEmpty(pdfFiles) && !pdfFiles.equalsIgnoreCase("[]") && !pdfFiles.equalsIgnoreCase("\"\"")) {
            List<PdfFile> temp = null;
            try {
                temp = JsonParser.getInstance().getObjectMapper().readValue(pdfFiles, new TypeReference<ArrayList<PdfFile>>() {
                });
            } catch (IOException e) {
                // A parse failure is only logged, which leaves the cache empty.
                Log.e(TAG, e.getMessage());
            }
            if (temp != null)
                mPdfFiles.addAll(temp);
        }

        return mPdfFiles;
    }

    @JsonIgnore
    private static void updateStorage() {
        String pdfFiles;
        try {
            // An empty list is stored as the JSON string "" instead of [], and getPdfList
            // recognises that value as empty.
            pdfFiles = JsonParser.getInstance().getObjectMapper().writeValueAsString(mPdfFiles.isEmpty() ? "" : mPdfFiles);
            BaseApplication.sMyPrefs.pdf().put(pdfFiles);
        } catch (JsonProcessingException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public static void copyAssets(Context context) {
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            // Lists the files under the pdfBooks asset folder. Each one is copied into the pdf
            // directory and registered as a complete entry.
            files = assetManager.list("pdfBooks");
        } catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
        }
        for (String filename : files) {
            InputStream in;
            OutputStream out;
            // Stays 0 when no book's pdf URL contains the file name.
            int bookId = 0;
            try {
                in = assetManager.open("pdfBooks/" + filename);
                File outFile = new File(getPdfDirectory(), filename);
                out = new FileOutputStream(outFile);
                copyFile(in, out);
                PdfFile pdfFile = new PdfFile();
                List<Book> books = BooksPersistor.getAllBooks(context, Locale.getCurrentSelectedLanguage());
                for (Book book : books) {
                    // Matching is by substring, and the last matching book in the list wins. For
                    // example, a file a.pdf matches a URL ending in /a.pdf.
                    if (book.getPdfUrl().contains(filename))
                        bookId = book.getId();
                }
                pdfFile.setBookId(bookId);
                pdfFile.setPdfPath(getPdfDirectory() + "/" + filename);
                pdfFile.setBookName(filename);
                pdfFile.setComplete(true);
                // An existing entry whose file is present is kept, so the copy only registers new
                // or stale ids.
                if (!isInMyPdfList(bookId))
                    addToPdfList(pdfFile);
                in.close();
                out.flush();
                out.close();
            } catch (IOException e) {
                // On failure, the entry for the matched id is removed, along with the file it
                // points to.
                removeFromPdfList(bookId);
                Log.e("tag", "Failed to copy asset file: " + filename, e);
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here, so the
     * caller owns them.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

}
