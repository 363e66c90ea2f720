// Stand-in helper for the outside ads SDK com.facebook.ads, for this project's builds and tests only.
// Its one switch, for tests: AdSettings.failNextLoad(errorCode) makes the next load of any stand-in
// (AdView, InterstitialAd, NativeAd, NativeBannerAd) report onError(ad, new AdError(errorCode, message))
// instead of loading, once. Nothing in the app calls it.
package com.facebook.ads;

public final class AdSettings {
    private static AdError nextLoadError;

    public static void failNextLoad(int errorCode) {
        nextLoadError = new AdError(errorCode, "Stand-in load failure (code " + errorCode + ")");
    }

    /** The pending failure, or null; cleared once taken. */
    static AdError takeLoadError() {
        AdError error = nextLoadError;
        nextLoadError = null;
        return error;
    }
}
