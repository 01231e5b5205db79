/*
 * Shows one hit from a search across all books and renders its title and text as HTML. bindViews
 * stores the book id, content id and word from the model. A tap reads them back, loads the book's
 * pages and opens the one-page reader at that book, content entry and search word.
 */
package com.evvavik.alqalam.ui.widgets;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;

import com.evvavik.alqalam.business.ConfigurationOrientation;
import com.evvavik.alqalam.business.app.BaseApplication;
import com.evvavik.alqalam.business.utils.FontHelper;
import com.evvavik.alqalam.ui.modules.activities.reader.ReaderOnePageActivity_;
import com.evvavik.alqalam.ui.modules.activities.search.SearchAllContentActivity;
import com.newline.recycleview.ViewBinder;

import java.util.LinkedList;
import java.util.List;

import my.smart.reader.helpers.TagHandler;
import my.smart.reader.models.Page;

import nl.v.RelativeLayout;
import nl.v.TextView;

@SuppressWarnings("CanBeFinal")
public class RowSearchContent extends RelativeLayout implements ViewBinder, View.OnClickListener {

    protected TextView mDesc;

    protected TextView mTitle;

    private int bookId;
    private int mContentId;
    private String mWord;
    List<Page> tBookPages = new LinkedList<Page>();
    private TagHandler mTagHandler;


    /**
     * This constructor creates no TagHandler, so mTagHandler stays null and afterViews skips
     * handing it the description view.
     */
    public RowSearchContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RowSearchContent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // mDesc is bound only later, so afterViews gives it to the handler.
        mTagHandler = new TagHandler(context);
    }

    // Called by the generated subclass once the child views are bound
    protected void afterViews() {
        setOnClickListener(RowSearchContent.this);
        if (mTagHandler != null)
            mTagHandler.setContentView(mDesc);
    }

    @Override
    public void bindViews(Object item, int position) {
        SearchAllContentActivity.SearchInAllBooks model = (SearchAllContentActivity.SearchInAllBooks) item;
        mContentId = model.getContentID();
        mWord = model.getWord();
        bookId = model.getBookID();
        mTitle.setText(Html.fromHtml(model.getTitle()));
        // getStm is turned into a string with toString before parsing; both texts go through
        // Html.fromHtml, so markup in them is rendered rather than shown as text.
        mDesc.setText(Html.fromHtml(model.getStm().toString()));
    }

    @Override
    public void onClick(View v) {
        // Loads the pages for the current orientation, the font file of the saved font preference
        // and the saved font size; valueOf throws IllegalArgumentException if the stored name
        // matches no FontHelper.Type constant.
        tBookPages = Page.getAll(bookId, ConfigurationOrientation.isPortrait(getContext()),
                FontHelper.Type.valueOf(BaseApplication.sMyPrefs.fontName().get()).getFileName(),
                BaseApplication.sMyPrefs.fontSizeDp().get());

        // The ids and word stored by the last bindViews become the extras of the started reader
        // activity.
        ReaderOnePageActivity_.intent(RowSearchContent.this.getContext())
                .mBookId(bookId)
                .mContentID(mContentId)
                .searchWord(mWord)
                .start();
    }


}
