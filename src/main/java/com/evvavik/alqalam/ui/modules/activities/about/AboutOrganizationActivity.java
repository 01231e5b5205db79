/*
 * Shows a static page about the organization by loading a bundled HTML asset into the WebView
 * after the layout is inflated.
 */
package com.evvavik.alqalam.ui.modules.activities.about;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.evvavik.alqalam.R;

public class  AboutOrganizationActivity extends AppCompatActivity {

    WebView contentWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_organization);


        contentWebView = findViewById(R.id.web_content);
        contentWebView.loadUrl("file:///android_asset/aboutElmabarrah.html");
    }
}
