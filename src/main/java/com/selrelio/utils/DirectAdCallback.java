package com.selrelio.utils;

/**
 * The continuation of a navigation step; processDirectAd calls it once the ad step is over.
 */
public interface DirectAdCallback {
    void onComplete();
}
