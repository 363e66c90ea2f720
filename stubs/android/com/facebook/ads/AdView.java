// Stand-in for the outside SDK type com.facebook.ads.AdView, for this project's builds and tests.
// No network: the view is its own placeholder (grey, the word "Ad", the AdSize height). loadAd posts to
// the main thread onAdLoaded(this) then onLoggingImpression(this), or onError once after
// AdSettings.failNextLoad. Nothing is reported after destroy().
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setMinHeight((int) (adSize.heightDp * context.getResources().getDisplayMetrics().density));
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadConfig config) {
        AdError error = AdSettings.takeLoadError();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (error != null) {
                config.listener.onError(this, error);
            } else {
                config.listener.onAdLoaded(this);
                config.listener.onLoggingImpression(this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }

    public static class LoadConfigBuilder {
        private AdListener listener;

        public LoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }

    public static class LoadConfig {
        final AdListener listener;

        LoadConfig(AdListener listener) {
            this.listener = listener;
        }
    }
}
