// Stand-in for the outside SDK type com.startapp.android.publish.ads.nativead.NativeAdPreferences, for this
// project's builds and tests. Only the number of ads is used; the other settings are accepted and unused.
package com.startapp.android.publish.ads.nativead;

public class NativeAdPreferences {
    int adsNumber = 1;

    public NativeAdPreferences setAdsNumber(int adsNumber) {
        this.adsNumber = adsNumber;
        return this;
    }

    public NativeAdPreferences setAutoBitmapDownload(boolean autoBitmapDownload) {
        return this;
    }

    public NativeAdPreferences setPrimaryImageSize(int primaryImageSize) {
        return this;
    }
}
