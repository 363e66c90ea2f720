// Stand-in for the outside SDK type com.startapp.android.publish.ads.nativead.StartAppNativeAd, for this
// project's builds and tests. No network: loadAd fills getNativeAds() with the requested number of
// placeholder ads ("Ad 1", "Ad 2", ...) and posts onReceiveAd(this) to the main thread, or, once after
// StartAppSDK.failNextLoad(), leaves the list empty and posts onFailedToReceiveAd(this).
// The constructor keeps nothing from the context, so it may run before the activity's onCreate.
package com.startapp.android.publish.ads.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;

public class StartAppNativeAd implements Ad {
    private final ArrayList<NativeAdDetails> nativeAds = new ArrayList<>();

    public StartAppNativeAd(Context context) {
    }

    public void loadAd(NativeAdPreferences preferences, AdEventListener listener) {
        boolean fail = StartAppSDK.takeLoadFailure();
        new Handler(Looper.getMainLooper()).post(() -> {
            nativeAds.clear();
            if (fail) {
                listener.onFailedToReceiveAd(this);
                return;
            }
            for (int i = 1; i <= preferences.adsNumber; i++) {
                nativeAds.add(new NativeAdDetails("Ad " + i));
            }
            listener.onReceiveAd(this);
        });
    }

    public ArrayList<NativeAdDetails> getNativeAds() {
        return nativeAds;
    }
}
