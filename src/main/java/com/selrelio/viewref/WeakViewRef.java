package com.selrelio.viewref;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * Weak reference to an ad's WebView, so holding it does not keep the view alive. get() returns
 * null once the view is collected or clear() has run.
 */
public final class WeakViewRef extends WeakReference<WebView> {

    public WeakViewRef(WebView webView) {
        super(webView);
    }
}
