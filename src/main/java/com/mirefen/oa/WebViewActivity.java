package com.mirefen.oa;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mirefen.tools.BaseAppCompatActivity;

/**
 * Shows a web page (the home ad or a news item): the extra "title" goes to the toolbar and the
 * extra "contentUrl" is loaded in the WebView.
 */
public class WebViewActivity extends BaseAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText(getIntent().getStringExtra("title"));
        WebView webView = findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient());//在本界面内打开链接
        webView.loadUrl(getIntent().getStringExtra("contentUrl"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }
}
