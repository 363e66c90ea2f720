// Stand-in for the outside SDK type com.facebook.ads.RewardedAdListener, for this project's builds and tests.
// The stand-in interstitial has no rewarded flow, so nothing calls these.
package com.facebook.ads;

public interface RewardedAdListener {
    void onRewardedAdServerSucceeded();

    void onRewardedAdServerFailed();

    void onRewardedAdCompleted();
}
