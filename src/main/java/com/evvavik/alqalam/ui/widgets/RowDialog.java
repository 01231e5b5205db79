/*
 * Shows one entry of a reader dialog list: a styled title and an optional value, indented by
 * level. bindViews turns the title's custom markup into HTML with TagBuilder, then parses it with
 * a TagHandler made on first use. The title gets the default font for the current language.
 * Tapping the row posts a ShowPage event with the bound page number on the default EventBus.
 */
package com.evvavik.alqalam.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.business.utils.FontHelper;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.TagBuilder;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.TextDialogs;
import com.newline.recycleview.ViewBinder;

import de.greenrobot.event.EventBus;

import my.smart.reader.helpers.TagHandler;

import nl.v.LinearLayout;

public class RowDialog extends LinearLayout implements ViewBinder, View.OnClickListener {

    TextView mTitle;
    nl.v.TextView mValue;
    /**
     * Created on the first bind and reused for later binds of this row.
     */
    TagHandler mTagHandler;
    int pageNum;
    Typeface mTypeface;


    public RowDialog(Context context, AttributeSet attrs, int defStyleArr) {
        super(context, attrs, defStyleArr);
        init();
    }

    public RowDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        setOnClickListener(this);
        // The typeface is loaded once per row from the assets fonts folder, using the default font
        // for the language selected when the row is constructed.
        mTypeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/" + FontHelper.getDefaultFont(Locale.getCurrentSelectedLanguage()).getFileName());
    }

    @Override
    public void bindViews(Object obj, int pos) {
        if (mTagHandler == null) {
            mTagHandler = new TagHandler(getContext());
            mTagHandler.setTags(new TagBuilder(getContext()).getHolders());
        }

        TextDialogs.DialogContent content = (TextDialogs.DialogContent) obj;
        pageNum = content.pageNum;
        // Newlines are stripped before HTML parsing, and custom tags go through mTagHandler.
        CharSequence title = Html.fromHtml(TagBuilder.replaceTags(content.mTitle).html().replaceAll("\\n", ""), null, mTagHandler);

        // a title that starts with the marker glyph gets its wrapping characters stripped
        if(title.charAt(0)=='\uf07c'){
            // Drops the first two characters and the last one; e.g. a title of length 10 keeps
            // indices 2 to 8.
            title = title.subSequence(2,title.length()-1);
        }

        mTitle.setText(title);
        // Reset to normal on every bind so a bold level-1 style does not carry over to a recycled
        // row.
        mTitle.setTypeface(mTypeface, Typeface.NORMAL);
        try{
            // A value of "-1" means no value. In that case the value view is hidden and the title
            // loses its indent, so a recycled row keeps nothing of its earlier item.
            if(!content.mValue.equalsIgnoreCase("-1")){
                mValue.setVisibility(VISIBLE);
               mValue.setText(content.mValue);

                // Level 1 is bold and indented 30 pixels, and level 0 or below gets the same 30 at
                // normal weight. Level 2 or more is indented level × 50, e.g. level 3 gives 150
                // pixels.
                if(content.level==1){
                    mTitle.setTypeface(mTypeface, Typeface.BOLD);
                }
                if(content.level>1) {
                    // Padding goes on the left for left-to-right languages and on the right
                    // otherwise, so the indent is on the reading start side.
                    if (Locale.isLTR()){
                        //left-right
                        mTitle.setPadding(content.level * 50, 0, 0, 0);
                    }else{//right-left
                        mTitle.setPadding(0, 0, content.level * 50, 0);
                    }
                } else {
                    if (Locale.isLTR()){
                    //left-right
                    mTitle.setPadding(30, 0, 0, 0);
                    }else {//right-left
                        mTitle.setPadding(0, 0, 30, 0);
                    }
                }
                Log.i("levelvalue", "" + content.level * 50);
            } else {
                mValue.setVisibility(GONE);
                mTitle.setPadding(0, 0, 0, 0);
            }
        }catch(Exception e){
            //the value is not exist
        }

    }

    @Override
    public void onClick(View v) {
        // pageNum is from the last bind, so the event names the page of the item currently shown.
        EventBus.getDefault().post(new Events.ShowPage(pageNum));
    }
}
