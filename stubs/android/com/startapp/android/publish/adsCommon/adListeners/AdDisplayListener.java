// Stand-in for the outside SDK type com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener,
// for this project's builds and tests.
package com.startapp.android.publish.adsCommon.adListeners;

import com.startapp.android.publish.adsCommon.Ad;

public interface AdDisplayListener {
    void adHidden(Ad ad);

    void adDisplayed(Ad ad);

    void adNotDisplayed(Ad ad);

    void adClicked(Ad ad);
}
