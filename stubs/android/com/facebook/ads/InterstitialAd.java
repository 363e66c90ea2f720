// Stand-in for the outside SDK type com.facebook.ads.InterstitialAd, for this project's builds and tests.
// No network, no real ad. loadAd posts onAdLoaded(this) to the main thread (isAdLoaded() is then true), or
// onError once after AdSettings.failNextLoad. show() posts onInterstitialDisplayed then
// onInterstitialDismissed (both, once shown). isAdInvalidated() is false until destroy(); no load result
// is reported after it.
// Cache flags, the rewarded listener and the reward data are accepted and unused.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class InterstitialAd implements Ad {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadConfig config) {
        listener = config.listener;
        AdError error = AdSettings.takeLoadError();
        mainHandler.post(() -> {
            if (destroyed) {
                return;
            }
            if (error != null) {
                listener.onError(this, error);
            } else {
                loaded = true;
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public void show() {
        if (!loaded || destroyed) {
            return;
        }
        mainHandler.post(() -> listener.onInterstitialDisplayed(this));
        mainHandler.post(() -> listener.onInterstitialDismissed(this));
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    public static class LoadConfigBuilder {
        private InterstitialAdListener listener;

        public LoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfigBuilder withCacheFlags(Set<CacheFlag> cacheFlags) {
            return this;
        }

        public LoadConfigBuilder withRewardedAdListener(RewardedAdListener rewardedAdListener) {
            return this;
        }

        public LoadConfigBuilder withRewardData(RewardData rewardData) {
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }

    public static class LoadConfig {
        final InterstitialAdListener listener;

        LoadConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }
}
