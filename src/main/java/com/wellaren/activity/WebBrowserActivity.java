/*
 * Opens the intent's "URL" extra in a full-screen WebView, with JavaScript on and the user-agent
 * string built by ApplicationContext. The plain WebViewClient keeps followed links inside this
 * WebView instead of handing them to another app. The raw URL serves as the screen title.
 */
package com.wellaren.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellaren.context.ApplicationContext;

/** Shows the page of its URL extra in a WebView. */
public class WebBrowserActivity extends AppCompatActivity {
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString(((ApplicationContext) getApplicationContext()).userAgent);
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("URL");
        getSupportActionBar().setTitle(url);
        webView.loadUrl(url);
    }
}
