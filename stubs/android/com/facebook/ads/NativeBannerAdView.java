// Stand-in for the outside SDK type com.facebook.ads.NativeBannerAdView, for this project's builds and tests.
// render returns a plain placeholder: a TextView reading "Ad" in the attributes' background and title
// colours, as tall as the Type (in dp).
package com.facebook.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class NativeBannerAdView {
    public enum Type {
        HEIGHT_100(100);

        final int heightDp;

        Type(int heightDp) {
            this.heightDp = heightDp;
        }
    }

    public static View render(Context context, NativeBannerAd nativeBannerAd, Type type,
            NativeAdViewAttributes attributes) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(attributes.backgroundColor);
        view.setTextColor(attributes.titleTextColor);
        view.setMinHeight((int) (type.heightDp * context.getResources().getDisplayMetrics().density));
        return view;
    }
}
