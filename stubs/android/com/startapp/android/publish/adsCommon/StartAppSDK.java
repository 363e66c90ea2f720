// Stand-in for the outside SDK type com.startapp.android.publish.adsCommon.StartAppSDK, for this project's
// builds and tests. init does nothing (no network, no real ads).
// Its one switch, for tests: StartAppSDK.failNextLoad() makes the next load or show of any stand-in
// (Banner, Mrec, Cover, StartAppNativeAd.loadAd, StartAppAd.loadAd, StartAppAd.showAd(listener)) report
// onFailedToReceiveAd / adNotDisplayed instead, once. Nothing in the app calls it.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
    private static boolean failNext;

    public static void init(Context context, String appId, boolean returnAdsEnabled) {
    }

    public static void failNextLoad() {
        failNext = true;
    }

    /** For the stand-ins only: whether this load is to fail; the switch is cleared once taken. */
    public static boolean takeLoadFailure() {
        boolean fail = failNext;
        failNext = false;
        return fail;
    }
}
