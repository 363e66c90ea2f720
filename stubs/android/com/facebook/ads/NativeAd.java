// Stand-in for the outside SDK type com.facebook.ads.NativeAd, for this project's builds and tests.
// No network, no real ad. loadAd() posts to the main thread onAdLoaded(this) (isAdLoaded() is then true)
// then onLoggingImpression(this), or onError once after AdSettings.failNextLoad. Nothing is reported
// after destroy(). NativeAdView.render draws the placeholder.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAd implements Ad {
    private NativeAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdError error = AdSettings.takeLoadError();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (error != null) {
                listener.onError(this, error);
            } else {
                loaded = true;
                listener.onAdLoaded(this);
                listener.onLoggingImpression(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** No view is ever registered with the stand-in. */
    public void unregisterView() {
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
