// Stand-in for the outside SDK type com.facebook.ads.NativeAdView, for this project's builds and tests.
// render returns a plain placeholder: a TextView reading "Ad" in the attributes' background and title colours.
package com.facebook.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class NativeAdView {
    public static View render(Context context, NativeAd nativeAd, NativeAdViewAttributes attributes) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(attributes.backgroundColor);
        view.setTextColor(attributes.titleTextColor);
        return view;
    }
}
