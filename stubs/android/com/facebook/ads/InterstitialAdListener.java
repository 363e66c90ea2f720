// Stand-in for the outside SDK type com.facebook.ads.InterstitialAdListener, for this project's builds and tests.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
