// Stand-in for the outside SDK type com.startapp.android.publish.ads.banner.Cover, for this project's builds
// and tests: the Banner stand-in, 157dp tall.
package com.startapp.android.publish.ads.banner;

import android.content.Context;

public class Cover extends Banner {
    public Cover(Context context, BannerListener listener) {
        super(context, listener, 157);
    }
}
