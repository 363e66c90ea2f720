// Stand-in for the outside SDK type com.facebook.ads.RewardData, for this project's builds and tests.
// No rewarded flow here: the values are accepted and not kept.
package com.facebook.ads;

public class RewardData {
    public RewardData(String userId, String currency, int amount) {
    }
}
