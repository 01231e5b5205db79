/*
 * Shows one news item: its HTML title and summary, and an image loaded through ImageHandler with a
 * Picasso callback while a progress bar shows. The bound news id is kept so that a tap opens
 * NewsDetailActivity for that item. afterViews must run once the child views are set, since it
 * sets the row click and loads the two Arial fonts from assets.
 */
package com.evvavik.alqalam.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvavik.alqalam.business.utils.ImageHandler;
import com.evvavik.alqalam.data.api.webServices.news.NewsApi;
import com.evvavik.alqalam.data.persistor.database.models.News;
import com.evvavik.alqalam.ui.modules.activities.news.NewsDetailActivity_;
import com.newline.recycleview.ViewBinder;
import com.squareup.picasso.Callback;

import nl.v.ImageView;
import nl.v.RelativeLayout;

public class RowNews extends RelativeLayout implements ViewBinder, View.OnClickListener {

    protected TextView mTitle;
    protected TextView mDescription;
    protected ImageView mImage;
    protected ProgressBar mProgress;

    private int mNewsId;

    public RowNews(Context context, AttributeSet attrs, int defStyleArr) {
        super(context, attrs, defStyleArr);
    }

    public RowNews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RowNews(Context context) {
        super(context);
    }

    protected void afterViews() {
        setOnClickListener(this);
        // Fonts are loaded from assets each time afterViews runs, bold for the title and regular
        // for the description.
        mTitle.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/arialbd.ttf"));
        mDescription.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/arial.ttf"));
    }

    @Override
    public void bindViews(Object obj, int pos) {
        final News news = (News)obj;
        mNewsId = news.getId();
        mTitle.setText(Html.fromHtml(news.getTitle()));
        mDescription.setText(Html.fromHtml(news.getShortOfNews()));

        // The progress bar is hidden on both success and error, so a failed load does not leave it
        // showing.
        ImageHandler.loadImage(getContext(),mImage, NewsApi.getImageUrlOfOneNewsItem(getContext(),false, news),new Callback() {
            @Override
            public void onSuccess() {
                mProgress.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                mProgress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // mNewsId is the id from the most recent bind.
        NewsDetailActivity_.intent(getContext()).newsId(mNewsId).start();
    }
}
