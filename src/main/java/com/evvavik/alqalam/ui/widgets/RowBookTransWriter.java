/*
 * Shows one translator or writer row for a PersonLanguage item: its name, and an info icon that is
 * lit and tappable only when the person has a brief. Tapping the row opens the book list for that
 * person id, passing whether an info icon should show and the name as the title. Tapping a lit
 * icon opens the author details instead. afterViews must run after mTitle and mIcon are set, and
 * it only wires the row click.
 */
package com.evvavik.alqalam.ui.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.data.persistor.database.models.persons.PersonLanguage;
import com.evvavik.alqalam.ui.modules.activities.authors.AuthorsActivity_;
import com.evvavik.alqalam.ui.modules.activities.booksList.BookListActivity_;
import com.newline.recycleview.ViewBinder;

import nl.v.ImageView;
import nl.v.RelativeLayout;
import nl.v.TextView;

public class RowBookTransWriter extends RelativeLayout implements ViewBinder, View.OnClickListener {

     protected TextView mTitle;
    protected ImageView mIcon;
    private int personId;
    boolean mHasContent;

    public RowBookTransWriter(Context context, AttributeSet attrs, int defStyleArr) {
        super(context, attrs, defStyleArr);
    }

    public RowBookTransWriter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void afterViews() {
        setOnClickListener(this);
    }

    @Override
    public void bindViews(Object obj, int pos) {
        // Items of any other type are ignored, so the row keeps whatever it showed before.
        if (obj instanceof PersonLanguage) {
            mTitle.setText(String.format("%s%s", ((PersonLanguage) obj).getName(), ""));
            personId = ((PersonLanguage) obj).getPersonId();
            // Both branches set the icon, the flag and the icon listener, so a recycled row never
            // keeps the previous person's info state; an empty or null brief counts as no content.
            if(TextUtils.isEmpty(((PersonLanguage) obj).getBrief())) {
                mIcon.setImageResource(R.drawable.ic_action_info_off);
                mHasContent=false;
                mIcon.setOnClickListener(null);
            } else {
                mIcon.setImageResource(R.drawable.ic_action_info_on);
                mHasContent=true;
                mIcon.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        openInfo();
                    }
                });
            }
        }
    }

    @Override public void onClick(View v) {
        // personId and mHasContent come from the last bind, and the title passed on is the text
        // currently shown.
        BookListActivity_.intent(getContext()).mShowAuthorsIcon(mHasContent).personId(personId).mTitle(mTitle.getText().toString()).start();
    }

    private void openInfo(){
        AuthorsActivity_.intent(getContext()).personId(personId).start();
    }
}
