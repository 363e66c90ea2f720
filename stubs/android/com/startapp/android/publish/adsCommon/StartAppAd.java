// Stand-in for the outside SDK type com.startapp.android.publish.adsCommon.StartAppAd, for this project's
// builds and tests. No network, no real ad. The constructor keeps nothing from the context, so it may run
// as a field initializer before onCreate; the lifecycle calls, showAd(), close() and the static switches
// do nothing. Results are posted to the main thread: loadAd -> onReceiveAd(this); showAd(listener) ->
// adDisplayed(this) then adHidden(this). Once after StartAppSDK.failNextLoad() they report
// onFailedToReceiveAd(this) / adNotDisplayed(this) instead.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd implements Ad {
    public enum AdMode {
        AUTOMATIC
    }

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    public static void disableAutoInterstitial() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void loadAd(AdMode mode, AdEventListener listener) {
        boolean fail = StartAppSDK.takeLoadFailure();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) {
                listener.onFailedToReceiveAd(this);
            } else {
                listener.onReceiveAd(this);
            }
        });
    }

    public void showAd(AdDisplayListener listener) {
        boolean fail = StartAppSDK.takeLoadFailure();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        if (fail) {
            mainHandler.post(() -> listener.adNotDisplayed(this));
            return;
        }
        mainHandler.post(() -> listener.adDisplayed(this));
        mainHandler.post(() -> listener.adHidden(this));
    }

    public void showAd() {
    }

    public void close() {
    }
}
