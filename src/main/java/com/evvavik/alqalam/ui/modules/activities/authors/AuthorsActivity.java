/*
 * Shows an author's biography: the title view gets the author's name, and a WebView renders the
 * brief inside an HTML page whose text direction follows the current locale. A progress dialog
 * appears on resume and is dismissed when the WebView reports a finished page. The page load is
 * posted with a delay and cancelled in onDestroy before the WebView is destroyed.
 */
package com.evvavik.alqalam.ui.modules.activities.authors;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.data.persistor.database.models.persons.PersonLanguage;
import com.evvavik.alqalam.data.persistor.database.models.persons.PersonLanguagePersistor;
import com.evvavik.alqalam.ui.modules.activities.ActionBarActivity;

import nl.v.TextView;

public class AuthorsActivity extends ActionBarActivity {

    /**
     * Not assigned in this class, along with mTitleView, mProgress and personId; all must be set
     * before onResume, which uses them directly.
     */
    protected WebView mWEbView;
    protected TextView mTitleView;
    protected View mProgress;
    /**
     * Used with the current language as the key for the author lookup; an unset id stays 0.
     */
    protected int personId;
    ProgressDialog mProgressDialog;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_up_dialog, R.anim.hold);
        // Created here, before onResume, so onResume and onDestroy can test isShowing without null
        // checks.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.loading_message));

    }


    protected void backClick() {
        finish();
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    public String getHTMLData(String textBody) {

        Log.i("textBody", textBody);
        return "<html><head>"
                + "<meta charset=\"UTF-8\">"
                + "</head> "
                + " <style type=\"text/css\">@font-face{ font-family:'myface';font-weight:normal;font-style:normal;src:url('fonts/arial.ttf') ;}</style>"
                + "<body dir=\"" + (Locale.isLTR() ? "ltr" : "rtl") + "\" style=\"font-family: 'myface'; font-size:16px;text-align:justify;color:#000000;line-height: 140%; \">"
                + textBody + "</body></html>";
    }



    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on every return to the screen, so the guard avoids showing the dialog a
        // second time.
        if (!mProgressDialog.isShowing()){
            mProgressDialog.show();
        }

        PersonLanguage authorLanguage = PersonLanguagePersistor.getPersonLanguage(personId, Locale.getCurrentSelectedLanguage());


        // With no entry for this author and language, both name and content are empty, yet the
        // page still loads and onPageFinished still closes the dialog.
        String content = authorLanguage == null ? "" : authorLanguage.getBrief();

        String authorName = "";
        if ( authorLanguage != null ){
            authorName = authorLanguage.getName();
        }

        mTitleView.setText(authorName);
        mWEbView.setBackgroundColor(Color.TRANSPARENT);
        mWEbView.setLayerType(View.LAYER_TYPE_NONE, null);
        mWEbView.getSettings().setDefaultTextEncodingName("utf-8");
        mWEbView.setWebViewClient(new MyWebViewClient());

        // The load runs 1000 ms later on the main looper. If getBrief returned null, the string
        // concatenation would render the text null.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mWEbView.loadDataWithBaseURL("file:///android_asset/",
                        getHTMLData("" + content), "text/html; charset=utf-8", "UTF-8", null);
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending callbacks stops the delayed load from running against the WebView
        // destroyed below.
        handler.removeCallbacksAndMessages(null);
        if (mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
        mWEbView.destroy();
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads each link in this same WebView and returns true to mark it handled, then shows
            // the spinner until onPageFinished hides it.
            view.loadUrl(url);
            mProgress.setVisibility(View.VISIBLE);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            System.out.println("on finish");
            // Also fires for the first data load, which is what closes the dialog shown in
            // onResume.
            mProgress.setVisibility(View.GONE);
            if (mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }
        }

    }
}
