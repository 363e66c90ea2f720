// Stand-in for the outside SDK type com.startapp.android.publish.ads.banner.BannerListener, for this
// project's builds and tests.
package com.startapp.android.publish.ads.banner;

import android.view.View;

public interface BannerListener {
    void onReceiveAd(View banner);

    void onFailedToReceiveAd(View banner);

    void onClick(View banner);
}
