package com.selrelio.utils;

import android.content.Context;

import com.android.objects.ResponseApp;
import com.android.objects.SponsoredAppData;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Turns the cached server response ("last_responce_data") into the preferences the screens read,
 * and keeps the ad limits: the time since the last impression, the impression count and the
 * number of navigation steps since the last direct ad.
 */
public class AdDisplayRules {

    public static final String TAG = AdDisplayRules.class.getSimpleName();

    private static ResponseApp cachedResponse(Context context) {
        try {
            return new Gson().fromJson(AppUtils.getString(context, "last_responce_data", ""), ResponseApp.class);
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * Stores each field of a config section as the preference of the same name.
     */
    private static void storeSection(Context context, Object section) {
        if (section == null) {
            return;
        }
        try {
            for (Field field : section.getClass().getFields()) {
                Object value = field.get(section);
                if (value instanceof Boolean) {
                    AppUtils.putBoolean(context, field.getName(), (Boolean) value);
                } else if (value instanceof Integer) {
                    AppUtils.putInt(context, field.getName(), (Integer) value);
                } else if (value instanceof Long) {
                    AppUtils.putLong(context, field.getName(), (Long) value);
                } else if (value != null) {
                    AppUtils.putString(context, field.getName(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            Logger.logException(e);
        }
    }

    public static void parseAdConfig(Context context) {
        ResponseApp response = cachedResponse(context);
        if (response != null) {
            storeSection(context, response.ad_config);
        }
    }

    /**
     * The app section, and the dashboard's categories as "meta_data".
     */
    public static void parseAppConfig(Context context) {
        ResponseApp response = cachedResponse(context);
        if (response != null) {
            storeSection(context, response.app_config);
            if (response.meta_data != null) {
                AppUtils.putString(context, "meta_data", new Gson().toJson(response.meta_data));
            }
        }
    }

    public static void parseDisplayConfig(Context context) {
        ResponseApp response = cachedResponse(context);
        if (response != null) {
            storeSection(context, response.display_config);
        }
    }

    public static void parseExtraConfig(Context context) {
        ResponseApp response = cachedResponse(context);
        if (response != null) {
            storeSection(context, response.extra_config);
        }
    }

    public static ArrayList<SponsoredAppData> getSponsoredApps(Context context) {
        ResponseApp response = cachedResponse(context);
        if (response == null || response.sponsored_apps == null) {
            return new ArrayList<>();
        }
        return response.sponsored_apps;
    }

    /**
     * True when the server names a newer version code than the installed one.
     */
    public static boolean isUpdateRequired(Context context) {
        return AppUtils.getInt(context, "update_version_code", 0) > AppUtils.getAppVersionCode(context);
    }

    /**
     * A placement flag of the display config.
     */
    public static boolean isAdEnabled(Context context, String placement) {
        return AppUtils.getBoolean(context, placement, false);
    }

    public static void onDirectAdRequested(Context context) {
        AppUtils.putInt(context, "direct_ad_counter", AppUtils.getInt(context, "direct_ad_counter", 0) + 1);
    }

    /**
     * A direct ad shows once "direct_ad_frequency" navigation steps were counted since the last
     * one.
     */
    public static boolean canShowDirectAd(Context context) {
        return AppUtils.getInt(context, "direct_ad_counter", 0) >= AppUtils.getInt(context, "direct_ad_frequency", 0);
    }

    public static void resetDirectAdCounter(Context context) {
        AppUtils.putInt(context, "direct_ad_counter", 0);
    }

    /**
     * An ad shows once "ad_impressions_interval" ms have passed since the last one, while fewer
     * than "max_ad_impressions" were shown (0: no such limit).
     */
    public static boolean canAdImpressionsInterval(Context context) {
        long elapsed = System.currentTimeMillis() - AppUtils.getLong(context, "ad_impression_time", 0L);
        int max = AppUtils.getInt(context, "max_ad_impressions", 0);
        return elapsed >= AppUtils.getLong(context, "ad_impressions_interval", 0L)
                && (max == 0 || AppUtils.getInt(context, "ad_impression_count", 0) < max);
    }

    public static void recordImpression(Context context) {
        AppUtils.putInt(context, "ad_impression_count", AppUtils.getInt(context, "ad_impression_count", 0) + 1);
    }

    public static void recordImpressionTime(Context context) {
        AppUtils.putLong(context, "ad_impression_time", System.currentTimeMillis());
    }
}
