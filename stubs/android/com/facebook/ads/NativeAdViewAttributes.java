// Stand-in for the outside SDK type com.facebook.ads.NativeAdViewAttributes, for this project's builds and tests.
// The placeholder drawn by NativeAdView/NativeBannerAdView takes the background and title colours;
// the other colours are accepted and unused.
package com.facebook.ads;

import android.content.Context;

public class NativeAdViewAttributes {
    int backgroundColor;
    int titleTextColor;

    public NativeAdViewAttributes(Context context) {
    }

    public NativeAdViewAttributes setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public NativeAdViewAttributes setTitleTextColor(int color) {
        titleTextColor = color;
        return this;
    }

    public NativeAdViewAttributes setDescriptionTextColor(int color) {
        return this;
    }

    public NativeAdViewAttributes setButtonBorderColor(int color) {
        return this;
    }

    public NativeAdViewAttributes setButtonTextColor(int color) {
        return this;
    }

    public NativeAdViewAttributes setButtonColor(int color) {
        return this;
    }
}
