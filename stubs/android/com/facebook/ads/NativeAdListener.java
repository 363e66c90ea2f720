// Stand-in for the outside SDK type com.facebook.ads.NativeAdListener, for this project's builds and tests.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
