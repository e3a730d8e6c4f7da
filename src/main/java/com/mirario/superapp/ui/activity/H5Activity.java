/*
 * Screen that fills itself with a WebView built in code and loads the intent's data URI; with no
 * URI the view stays blank.
 */
package com.mirario.superapp.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.mirario.superapp.WXBaseActivity;

/**
 * H5 页面：在 WebView 中打开 intent 的 data
 */
public class H5Activity extends WXBaseActivity {

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        Uri data = getIntent().getData();
        if (data != null) {
            webView.loadUrl(data.toString());
        }
    }
}
