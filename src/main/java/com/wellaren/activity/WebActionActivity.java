package com.wellaren.activity;

/** Shows a video, audio or image URL (its URL extra) in a WebView, as WebBrowserActivity does. */
public class WebActionActivity extends WebBrowserActivity {
}
