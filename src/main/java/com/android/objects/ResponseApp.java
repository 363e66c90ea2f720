/*
 * Mirrors the start-up response: a status code, four config sections as nested static classes, the
 * category metadata and the sponsored app list. Fields keep their initial values unless something
 * assigns them, so the non-zero and non-empty initialisers below act as defaults.
 */
package com.android.objects;

import java.util.ArrayList;

/**
 * The server's answer to the start-up request. Each field of a config section is stored as the
 * preference of the same name.
 */
public class ResponseApp {
    public int statuscode;
    public AdConfig ad_config;
    public AppConfig app_config;
    public DisplayConfig display_config;
    public ExtraConfig extra_config;
    /**
     * The dashboard categories sit in its dash_categoryDatas list.
     */
    public MetaDataCategory meta_data;
    public ArrayList<SponsoredAppData> sponsored_apps;

    public static class AdConfig {
        public int add_data = 99;
        public boolean facebook_ad;
        public boolean direct_add;
        public boolean direct_add_progress;
        /**
         * The placement ids start empty, the same value AdPlacementIds returns when no id is
         * stored.
         */
        public String fb_banner_id = "";
        public String fb_native_id = "";
        public String fb_native_banner_id = "";
        public String fb_interstitial_id = "";
    }

    public static class AppConfig {
        public int update_version_code;
        public long last_update_data_interval = 3600000L;
        public int clear_data_count = 2;
        public String default_id = "";
    }

    public static class DisplayConfig {
        public boolean ad_display_banner_activity_data;
        public boolean ad_display_native_activity_data;
        public boolean ad_display_native_banner_activity_data;
        public boolean ad_display_interstitial_activity_data;
        public long ad_impressions_interval;
        public int direct_ad_frequency;
        public int max_ad_impressions;
    }

    public static class ExtraConfig {
        public boolean show_progress;
        /**
         * The only boolean in these sections that starts as true.
         */
        public boolean set_cancelable = true;
    }
}
