package com.selrelio.ads;

import android.content.Context;

import com.selrelio.utils.AppUtils;

/**
 * The Facebook placement ids of the server's ad config; empty when it names none.
 */
public class AdPlacementIds {

    public String getBannerId(Context context) {
        return AppUtils.getString(context, "fb_banner_id", "");
    }

    public String getNativeId(Context context) {
        return AppUtils.getString(context, "fb_native_id", "");
    }

    public String getNativeBannerId(Context context) {
        return AppUtils.getString(context, "fb_native_banner_id", "");
    }

    public String getInterstitialId(Context context) {
        return AppUtils.getString(context, "fb_interstitial_id", "");
    }
}
