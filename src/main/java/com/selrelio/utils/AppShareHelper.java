package com.selrelio.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selrelio.R;

/**
 * Server address, sharing and store links.
 */
public class AppShareHelper {

    /**
     * The app's version name, set at start-up by AppBootstrap.
     */
    public static String appVersion = "";

    /**
     * The server's base URL: the "base_url" preference when set, else the base_url resource.
     */
    public static String getBaseUrl(Context context) {
        return AppUtils.getString(context, "base_url", context.getString(R.string.base_url));
    }

    /**
     * The category shown when the dashboard has no category to start from, as the server's
     * app config sets it.
     */
    public static String getDefaultId(Context context) {
        return AppUtils.getString(context, "default_id", "");
    }

    public static String getShareText(Context context) {
        return context.getString(R.string.share_app_text, context.getString(R.string.app_name), getStoreUrl(context.getPackageName()));
    }

    private static String getStoreUrl(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * The store app's page when a store is installed, else the store's web page.
     */
    public static void openStorePage(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getStoreUrl(packageName))));
        }
    }

    public static void rateApp(Context context) {
        openStorePage(context, context.getPackageName());
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, getShareText(context));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.label_share_app)));
    }
}
