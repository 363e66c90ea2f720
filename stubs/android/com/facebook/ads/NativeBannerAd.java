// Stand-in for the outside SDK type com.facebook.ads.NativeBannerAd, for this project's builds and tests.
// It loads as the NativeAd stand-in does; NativeBannerAdView.render draws the placeholder.
package com.facebook.ads;

import android.content.Context;

public class NativeBannerAd extends NativeAd {

    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }
}
