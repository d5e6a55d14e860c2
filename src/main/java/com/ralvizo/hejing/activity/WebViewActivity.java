/*
 * Renders HTML text from the intent in a bound WebView.
 */
package com.ralvizo.hejing.activity;

import android.os.Bundle;
import android.webkit.WebView;

import butterknife.BindView;

import com.ralvizo.hejing.R;

/**
 * Shows the HTML passed in the "data" extra (an FAQ answer).
 */
public class WebViewActivity extends BaseActivity {
    @BindView(R.id.webView)
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setTitleText("常见问题");
        // With a null base URL, the HTML is loaded as inline data and decoded as UTF-8.
        webView.loadDataWithBaseURL(null, getIntent().getStringExtra("data"), "text/html", "utf-8", null);
    }
}
