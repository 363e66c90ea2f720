package com.selrelio.tracking;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Delivers tracking events to an ad's page as JavaScript calls on window.adTracker
 * (onEvent(name, data), onStateChange(state), onVolumeChange(volume)). A page without that
 * object ignores them. The calls run on the main thread; a null view gets nothing.
 */
public final class AdTracker {

    private static final AdTracker INSTANCE = new AdTracker();

    private AdTracker() {
        // Do nothing.
    }

    public static AdTracker getInstance() {
        return INSTANCE;
    }

    public void sendEvent(WebView webView, String name) {
        sendEvent(webView, name, null);
    }

    public void sendEvent(WebView webView, String name, JSONObject data) {
        String json = data != null ? data.toString() : "null";
        call(webView, "onEvent(" + JSONObject.quote(name) + ", " + json + ")");
    }

    public void sendStateEvent(WebView webView, String state) {
        call(webView, "onStateChange(" + JSONObject.quote(state) + ")");
    }

    public void setVolume(WebView webView, float volume) {
        call(webView, "onVolumeChange(" + volume + ")");
    }

    private void call(final WebView webView, String function) {
        if (webView == null) {
            return;
        }
        final String script = "window.adTracker && window.adTracker." + function + ";";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(script, null);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(script, null);
                }
            });
        }
    }
}
