package com.Renrivo.android.slitte.events;

import android.webkit.WebView;

public class OnLoadFromCacheCompleteEvent {
    private String url;
    private WebView webView;

    public OnLoadFromCacheCompleteEvent(String url, WebView webView) { this.url = url; this.webView = webView; }

    public String getURL() {
        return url;
    }

    public WebView getWebView() {
        return webView;
    }
}
