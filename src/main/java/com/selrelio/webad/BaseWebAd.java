/*
 * Holds an ad's WebView through a WeakViewRef and forwards volume, named events, foreground state
 * and threshold-gated events to the AdTracker singleton. reset loads the threshold from AdConfig
 * and sets phase to IDLE, and the constructor calls it. The constructor also starts with an empty
 * view reference until a subclass calls attachView. Threshold events fire only when the reported
 * value is above the threshold.
 */
package com.selrelio.webad;

import android.webkit.WebView;

import com.selrelio.adconfig.AdConfig;
import com.selrelio.adlistener.WebAdListener;
import com.selrelio.tracking.AdTracker;
import com.selrelio.viewref.WeakViewRef;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import org.json.JSONObject;

public abstract class BaseWebAd {

    private WeakViewRef viewRef;
    private WebAdListener listener;
    private AdDisplayListener displayListener;
    private double threshold;

    /**
     * Holds one of the Phase constants: reset sets it to IDLE, sendThresholdEvent to VISIBLE and
     * sendPhaseEvent to HIDDEN.
     */
    private int phase;

    public void onReady() {
        // Do nothing.
    }

    public BaseWebAd() {
        reset();
        viewRef = new WeakViewRef(null);
    }

    final void attachView(WebView webView) {
        viewRef = new WeakViewRef(webView);
    }

    public final void setVolume(float value) {
        AdTracker.getInstance().setVolume(getView(), value);
    }

    public final WebView getView() {
        return viewRef.get();
    }

    public final WebAdListener getListener() {
        return listener;
    }

    public final void setListener(WebAdListener value) {
        listener = value;
    }

    public final AdDisplayListener getDisplayListener() {
        return displayListener;
    }

    public final void setDisplayListener(AdDisplayListener value) {
        displayListener = value;
    }

    private boolean hasView() {
        return viewRef.get() != null;
    }

    public final void sendEvent(String name) {
        AdTracker.getInstance().sendEvent(getView(), name, null);
    }

    public final void sendThresholdEvent(String name, double value) {
        // The check is strictly greater: with a threshold of 0.5, a value of 0.5 sends nothing and
        // 0.6 sends, and every qualifying call sends again.
        if (value > threshold) {
            phase = Phase.VISIBLE;
            AdTracker.getInstance().sendEvent(getView(), name);
        }
    }

    public final void sendEventWithData(String name, JSONObject data) {
        AdTracker.getInstance().sendEvent(getView(), name, data);
    }

    public final void notifyForeground(boolean value) {
        // Skipped once the view has been released or collected.
        if (hasView()) {
            String name = value
                    ? "foregrounded"
                    : "backgrounded";
            AdTracker.getInstance().sendStateEvent(getView(), name);
        }
    }

    public void release() {
        // Drops only the view reference; the listeners, threshold and phase are kept.
        viewRef.clear();
    }

    public final void reset() {
        threshold = AdConfig.getThreshold();
        phase = Phase.IDLE;
    }

    public final void sendPhaseEvent(String name, double value) {
        // Guarded by phase, so repeated calls above the threshold send one event until
        // sendThresholdEvent or reset moves phase away from HIDDEN.
        if (value > threshold && phase != Phase.HIDDEN) {
            phase = Phase.HIDDEN;
            AdTracker.getInstance().sendEvent(getView(), name);
        }
    }

    static final class Phase {
        public static final int IDLE = 1;
        public static final int VISIBLE = 2;
        public static final int HIDDEN = 3;

        private Phase() {
            // Do nothing.
        }
    }
}
