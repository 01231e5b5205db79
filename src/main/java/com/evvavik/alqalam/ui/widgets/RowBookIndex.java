/*
 * Table-of-contents row that renders an index entry and jumps to its page when tapped. bindViews
 * turns the entry's title into styled HTML through a TagHandler created once per row. It indents
 * the title 50 px per level on the side that matches the layout direction, and styles levels 1 to
 * 3 with their own colour and size. Rows with a positive page show the number and, when tapped,
 * post ShowPage with that page on EventBus.
 */
package com.evvavik.alqalam.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.TagBuilder;
import com.evvavik.alqalam.ui.modules.fragments.BookIndexFragment;
import com.newline.recycleview.ViewBinder;

import de.greenrobot.event.EventBus;

import my.smart.reader.helpers.TagHandler;

import nl.v.LinearLayout;
import nl.v.TextView;

public class RowBookIndex extends LinearLayout implements ViewBinder,View.OnClickListener {
    TagHandler mTagHandler;
    TextView mTitle;
    TextView mPageNum;
    int pageNum;

    private int mIndentation = 50;

    public RowBookIndex(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RowBookIndex(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindViews(Object item, int position) {
        BookIndexFragment.TitleBuilder entry = (BookIndexFragment.TitleBuilder) item;
        // The handler and its tag set are built on the first bind and reused by later binds of
        // this row.
        if (mTagHandler == null) {
            mTagHandler = new TagHandler(getContext());
            TagBuilder tagBuilder = new TagBuilder(getContext());
            mTagHandler.setTags(tagBuilder.getHolders());
        }
        String htmlText = entry.mTitle;
        htmlText = TagBuilder.replaceTags(htmlText).html();
        // Newlines are removed after tag replacement and before Html.fromHtml parses the text.
        htmlText = htmlText.replaceAll("\\n", "");
        // Resetting to normalText on every bind undoes the bold style a level-1 entry may have
        // left on this recycled row.
        mTitle.setTextAppearance(this.getContext(), R.style.normalText);
        pageNum = entry.pageNum;
        // Entries with no positive page number hide the number and drop the click listener that
        // an earlier bind of this recycled row may have set.
        if (pageNum <= 0) {
            mPageNum.setVisibility(View.GONE);
            this.setOnClickListener(null);
        } else {
            mPageNum.setVisibility(View.VISIBLE);
            mPageNum.setText(pageNum + "");
            this.setOnClickListener(this);
        }

        mTitle.setText(Html.fromHtml(htmlText, null, mTagHandler));
        if (Locale.isLTR()) {
            // For example, identation 2 gives 100 px of padding on the left in left-to-right
            // locales and on the right otherwise.
            mTitle.setPadding(mIndentation * entry.identation, 0, 0, 0);
        } else {
            mTitle.setPadding(0, 0, mIndentation * entry.identation, 0);
        }

        // Levels other than 1 to 3 set no colour or size here, so they keep whatever an earlier
        // bind of this row set.
        if (entry.identation == 1) {
            mTitle.setTextColor(Color.BLACK);
            mTitle.setTextAppearance(this.getContext(), R.style.boldText);
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        } else if (entry.identation == 2) {
            mTitle.setTextColor(Color.DKGRAY);
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else if (entry.identation == 3) {
            mTitle.setTextColor(Color.GRAY);
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
    }

    @Override
    public void onClick(View v) {
        // pageNum holds the value from the latest bind; this listener is attached only when that
        // value is positive.
        EventBus.getDefault().post(new Events.ShowPage(pageNum));
    }

}
