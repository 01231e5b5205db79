/*
 * Shows one in-book search hit with its text and page label. A tap posts, through the default
 * EventBus, a request to show that page with the search word and then a request to hide the search
 * dialog.
 */
package com.evvavik.alqalam.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.ui.modules.activities.reader.fragments.ReaderMenuFragment;
import com.newline.recycleview.ViewBinder;

import de.greenrobot.event.EventBus;

import java.util.Locale;

import nl.v.RelativeLayout;
import nl.v.TextView;

public class RowSearch extends RelativeLayout implements ViewBinder, View.OnClickListener {

    protected TextView mTitle;

    protected TextView mPageTitle;

    protected int mPage;

    String mWord;


    public RowSearch(Context context) {
        super(context);
    }

    public RowSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RowSearch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Called by the generated subclass once the child views are bound
    protected void afterViews() {
        setOnClickListener(RowSearch.this);
    }

    @Override
    public void bindViews(Object item, int position) {
        ReaderMenuFragment.SearchInBook model = (ReaderMenuFragment.SearchInBook) item;
        // Page and word are stored so onClick can post them later; a recycled row posts whatever
        // the latest bindViews stored.
        mPage = model.getPage();
        mWord = model.getWord();
        mTitle.setText(model.getStm());
        // The page number becomes a string and fills the page_of pattern, so a hit on page 12
        // passes "12"; Locale.ENGLISH keeps the formatting the same on any device locale.
        mPageTitle.setText(String.format(Locale.ENGLISH, getContext().getString(R.string.page_of), mPage + ""));
    }

    @Override
    public void onClick(View v) {
        // The page event is posted before the dialog is hidden.
        EventBus.getDefault().post(new Events.ShowPageWithSearch(mPage,mWord));
        EventBus.getDefault().post(new Events.HideSearchDialog());

    }


}
