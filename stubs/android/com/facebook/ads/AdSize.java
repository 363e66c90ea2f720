// Stand-in for the outside SDK type com.facebook.ads.AdSize, for this project's builds and tests.
// Each size is the height, in dp, of the stand-in AdView's placeholder.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50(50),
    BANNER_HEIGHT_90(90);

    final int heightDp;

    AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
