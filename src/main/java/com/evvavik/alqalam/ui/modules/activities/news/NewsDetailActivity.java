/*
 * Shows one stored news item, looked up by newsId, with its title, image, date and HTML body, and
 * offers sharing actions. preInitialize loads the item into newsObj, so newsId must already be set
 * by then. afterInitialize then either fills the views or closes the screen when no item was
 * found. The share methods read newsObj and pass text or the item's page URL to ShareContent.
 */
package com.evvavik.alqalam.ui.modules.activities.news;

import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.utils.ImageHandler;
import com.evvavik.alqalam.business.utils.ShareContent;
import com.evvavik.alqalam.data.api.webServices.news.NewsApi;
import com.evvavik.alqalam.data.persistor.database.models.News;
import com.evvavik.alqalam.data.persistor.database.models.news.NewsPersistor;
import com.evvavik.alqalam.ui.modules.activities.BaseActivity;
import com.squareup.picasso.Callback;

import java.util.Locale;

import nl.v.ImageView;
import nl.v.TextView;

public class NewsDetailActivity extends BaseActivity {

    /**
     * NewsDetailActivity_ sets this from the launching intent's extras; it stays 0 when absent.
     */
    protected int newsId;
    private News newsObj;

    protected TextView mTitle;
    protected TextView mSubject;
    protected ImageView mImage;
    protected TextView mDate;
    protected WebView mWebContent;
    protected ProgressBar mProgress;

    @Override
    protected boolean preInitialize() {
        super.preInitialize();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        // Null when no stored item has this id; afterInitialize handles that case.
        newsObj = NewsPersistor.getNewsItem(newsId);
        return true;
    }

    @Override
    protected void afterInitialize() {
        super.afterInitialize();
        if (newsObj == null) {
            // Returning early keeps initData from dereferencing a null newsObj.
            finish();
            return;
        }
        initData();
    }

    private void initData() {
        mTitle.setText(getString(R.string.news));
        mSubject.setText(newsObj.getTitle());
        // The progress bar is hidden on both success and error, so it stops in either outcome.
        ImageHandler.loadImage(NewsDetailActivity.this, mImage, NewsApi.getImageUrlOfOneNewsItem(NewsDetailActivity.this, false, newsObj), new Callback() {
            @Override
            public void onSuccess() {
                mProgress.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                mProgress.setVisibility(View.GONE);
            }
        });
        mDate.setText(newsObj.getDateOfAdding());
        initWebView(newsObj.getBody());
    }

    private void initWebView(String html) {
        // Right-to-left is the default direction, and the locale check switches it to
        // left-to-right. Locale.ENGLISH keeps the formatting independent of the device locale.
        String content = String.format(Locale.ENGLISH, "<body dir=\"rtl\">%s</body>", html);
        if (com.evvavik.alqalam.business.Locale.isLTR())
            content = String.format(Locale.ENGLISH, "<body dir=\"ltr\">%s</body>", html);
        mWebContent.getSettings().setJavaScriptEnabled(true);
        mWebContent.setBackgroundColor(0xFFF2ECE5);
        // The domain serves as the base URL, so relative links and images in the body resolve
        // against the server.
        mWebContent.loadDataWithBaseURL(NewsApi.getDomain(this), content, "text/html", "UTF-8", "");
    }


    private void changeTitle(String title) {
        mTitle.setText(title);
    }

    protected void backClick() {
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    protected void shareSms() {
        String subject = newsObj.getTitle();
        // Html.fromHtml turns the full HTML body into plain text before the share tag is appended;
        // the result goes out through the EMAIL target.
        String body = Html.fromHtml(newsObj.getBody()) + "\n\n" + getString(R.string.share_tag);
        ShareContent.share(this, ShareContent.To.EMAIL, subject, body);
    }

    protected void shareWhats() {
        String subject = newsObj.getTitle();
        // Uses the short text instead of the full body, and the title is also prepended to the
        // message body.
        String body = Html.fromHtml(newsObj.getShortOfNews()) + "\n\n" + getString(R.string.share_tag);
        ShareContent.share(this, ShareContent.To.WHATS, subject, subject + "\n\n" + body);
    }

    protected void shareFace() {
        // The item's page URL is passed as both subject and body.
        ShareContent.share(this, ShareContent.To.FACE, NewsApi.getHtmlUrlOfOneNewsItem(this, newsObj), NewsApi.getHtmlUrlOfOneNewsItem(this, newsObj));
    }

    protected void shareTwitter() {
        ShareContent.share(this, ShareContent.To.TWITTER, NewsApi.getHtmlUrlOfOneNewsItem(this, newsObj), NewsApi.getHtmlUrlOfOneNewsItem(this, newsObj));
    }
}
