// Stand-in for the outside SDK type com.startapp.android.publish.adsCommon.adListeners.AdEventListener, for
// this project's builds and tests.
package com.startapp.android.publish.adsCommon.adListeners;

import com.startapp.android.publish.adsCommon.Ad;

public interface AdEventListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
