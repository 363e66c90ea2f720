/*
 * Wraps the given WebView as an ad, turning JavaScript on if it is off, and then attaches the
 * view; a null view is attached as it is.
 */
package com.selrelio.webad;

import android.annotation.SuppressLint;
import android.webkit.WebView;

public final class WebAd extends BaseWebAd {

    @SuppressLint("SetJavaScriptEnabled")
    public WebAd(WebView webView) {
        if (webView != null &&
                !webView.getSettings().getJavaScriptEnabled()) {
            webView.getSettings().setJavaScriptEnabled(true);
        }
        attachView(webView);
    }
}
