/*
 * Declares what a book-reading screen needs from its counterpart: opening the mark, index, note
 * and summary dialogs, reacting to text, background and font changes, opening a local PDF file,
 * and exposing the ContentView, the book's indexes and its id.
 */
package com.evvavik.alqalam.ui.modules.activities;

import android.content.Context;

import com.evvavik.alqalam.business.utils.FontHelper;
import com.evvavik.alqalam.data.persistor.database.models.Index;

import java.io.File;
import java.util.List;

import my.smart.reader.ContentView;

/*handle function and return  [Activity,fragment]*/
public interface ITextBookCallBack {

    void showMarkDialog();

    void showIndexDialog();

    void showNoteDialog();

    void showSummaryDialog();

    void updateTextChange(int position, boolean isMove);

    void updateBackColor(Context context, int backColor);

    void updateFontChange(FontHelper.Type type, boolean isAdd);

    void openLocalPdf( File pdfFile);

    ContentView getContentView();

    List<Index> getBookIndexes();

    long getBookID();
}
