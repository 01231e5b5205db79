/*
 * Row view for one entry in a list of book text. Binding an entry does three things. It shows the
 * entry's title as tag-converted HTML in a bundled font. It shows or hides a value text. It
 * indents the title by level on the side that matches the text direction. Tapping the row posts a
 * ShowPage event with the entry's page number on the default EventBus. The title and value views
 * are filled in by RowDialogTap_ once the layout's children are found, so bindViews must run after
 * that.
 */
package com.evvavik.alqalam.ui.modules.activities.reader.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.ui.modules.activities.reader.fragments.BookTextListFragment;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.TagBuilder;
import com.newline.recycleview.ViewBinder;

import de.greenrobot.event.EventBus;

import my.smart.reader.helpers.TagHandler;

import nl.v.LinearLayout;

public class RowDialogTap extends LinearLayout implements ViewBinder, View.OnClickListener {

    /**
     * Both view fields stay null until RowDialogTap_.onViewChanged looks them up by id.
     */
    nl.v.TextView mValue;

    TextView mTitle;

    /**
     * Loaded once per row in init and reused on every bind, in regular and bold style.
     */
    Typeface tf;

    /**
     * Page number of the entry bound last; onClick posts it, so a recycled row opens the page of
     * its current entry.
     */
    int pageNum;

    /**
     * Built on the first bind and kept for the life of the row, so the tag holders are set up once
     * per row instance.
     */
    TagHandler mTagHandler;

    private void init() {
        // The whole row is the click target, so child views need no listeners of their own.
        setOnClickListener(this);
        tf = Typeface.createFromAsset(getResources().getAssets(), "fonts/golden_lotus.ttf");
    }

    public RowDialogTap(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RowDialogTap(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void bindViews(final Object item, final int position) {
        if (null == mTagHandler) {
            mTagHandler = new TagHandler(getContext());
            mTagHandler.setTags(new TagBuilder(getContext()).getHolders());
        }
        BookTextListFragment.FragmentContent data = (BookTextListFragment.FragmentContent) item;
        pageNum = data.pageNum;
        // Tags in the raw title are replaced before newlines are stripped. The result is then
        // parsed as HTML, with mTagHandler handling the custom tags.
        String convertedtext = TagBuilder.replaceTags(data.mTitle).html();
        convertedtext = convertedtext.replaceAll("\\n", "");
        mTitle.setText(Html.fromHtml(convertedtext, null, mTagHandler));
        // Resets the style on each bind so a row reused after a level 1 entry does not stay bold.
        mTitle.setTypeface(tf, Typeface.NORMAL);
        try {
        // A value of "-1" (any case) hides the value text and gets no bold and no indent.
        if (!data.mValue.equalsIgnoreCase("-1")) {
            mValue.setVisibility(VISIBLE);
            mValue.setText(data.mValue);
            if (data.level == 1) {
                mTitle.setTypeface(tf, Typeface.BOLD);
            }
            // The indent grows by 50 px per level on the start side. Level 3 gives 150 px, on the
            // left in left-to-right text and on the right otherwise. Level 1 and below get a fixed
            // 30 px.
            if (data.level > 1) {
                if (Locale.isLTR()) {
                    mTitle.setPadding(data.level * 50, 0, 0, 0);
                } else {
                    mTitle.setPadding(0, 0, data.level * 50, 0);
                }

            } else {
                if (Locale.isLTR()) {
                    mTitle.setPadding(30, 0, 0, 0);
                } else {
                    mTitle.setPadding(0, 0, 30, 0);

                }
            }
            Log.i("levelvalue", "" + data.level * 50);
        } else {
            // Padding is cleared here so a recycled row drops the indent of its previous entry.
            mValue.setVisibility(GONE);
            mTitle.setPadding(0, 0, 0, 0);
        }
        } catch (Exception ignored) {
            
        }
    }

    @Override
    public void onClick(View v) {
        // Navigation is left to whatever subscribes to ShowPage; the row itself changes no page.
        EventBus.getDefault().post(new Events.ShowPage(pageNum));
    }
}
