// Stand-in for the outside SDK type com.startapp.android.publish.ads.banner.Mrec, for this project's builds
// and tests: the Banner stand-in, 250dp tall.
package com.startapp.android.publish.ads.banner;

import android.content.Context;

public class Mrec extends Banner {
    public Mrec(Context context, BannerListener listener) {
        super(context, listener, 250);
    }
}
