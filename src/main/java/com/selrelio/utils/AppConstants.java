package com.selrelio.utils;

public class AppConstants {
    public static final String FCM_TOKEN_KEY = "fcm_token";
    /**
     * The key is followed by the app version, so the update clean-up runs once per version.
     */
    public static final String UPDATE_CHECK_PREFIX = "update_check_";

    public static final int REQUEST_DASHBOARD = 101;
    public static final int REQUEST_DOWNLOAD = 102;
    public static final int REQUEST_DASHBOARD_PERMISSION = 201;
    public static final int REQUEST_DOWNLOAD_PERMISSION = 202;
    /**
     * The connection dialog's settings button opens the network settings with this code, and the
     * home screen restarts its start-up when they return.
     */
    public static final int REQUEST_NETWORK_SETTINGS = 222;
    public static final int REQUEST_CODE_EXTERNAL_ACTIVITY = 301;
}
