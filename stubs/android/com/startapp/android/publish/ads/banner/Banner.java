// Stand-in for the outside SDK type com.startapp.android.publish.ads.banner.Banner, for this project's builds
// and tests. No network: the view is its own placeholder (grey, the word "Ad", 50dp tall). Built, it
// posts onReceiveAd(this) to the main thread, or onFailedToReceiveAd(this) once after
// StartAppSDK.failNextLoad().
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.startapp.android.publish.adsCommon.StartAppSDK;

public class Banner extends TextView {
    public Banner(Context context, BannerListener listener) {
        this(context, listener, 50);
    }

    protected Banner(Context context, BannerListener listener, int heightDp) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setMinHeight((int) (heightDp * context.getResources().getDisplayMetrics().density));
        boolean fail = StartAppSDK.takeLoadFailure();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) {
                listener.onFailedToReceiveAd(this);
            } else {
                listener.onReceiveAd(this);
            }
        });
    }
}
