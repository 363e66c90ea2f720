// Stand-in for the outside SDK type com.startapp.android.publish.ads.nativead.NativeAdDetails, for this
// project's builds and tests: one placeholder native ad, with a title only.
package com.startapp.android.publish.ads.nativead;

public class NativeAdDetails {
    private final String title;

    NativeAdDetails(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
