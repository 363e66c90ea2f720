/*
 * Builds server URLs by appending a path to a base URL that init caches from AppShareHelper, and
 * builds the request parameter sets for those calls. Everything is static, so init must run before
 * the path getters to include the base.
 */
package com.selrelio.api;

import android.content.Context;

import com.android.objects.ImageData;
import com.loopj.android.http.RequestParams;
import com.selrelio.utils.AppConstants;
import com.selrelio.utils.AppShareHelper;
import com.selrelio.utils.AppUtils;

/**
 * The server's paths and request parameters. The base URL comes from AppShareHelper.getBaseUrl,
 * read by init at start-up.
 */
public class ApiClient {

    /**
     * Empty until init runs; before that getAppDataUrl returns just "app_data".
     */
    private static String baseUrl = "";

    public static void init(Context context) {
        baseUrl = AppShareHelper.getBaseUrl(context);
    }

    public static String getAppDataUrl() {
        return baseUrl + "app_data";
    }

    public static String getCategoryUrl() {
        return baseUrl + "categories";
    }

    public static String getImagesUrl() {
        return baseUrl + "images";
    }

    public static String getImageUrl(ImageData imageData) {
        // Uses the cached base, so it shares init's ordering rule.
        return getImageUrl(imageData, baseUrl);
    }

    public static String getImageUrl(ImageData imageData, String base) {
        // A null picture gives an empty URL; otherwise the parts are joined with no separator, so
        // base "B/" and path "x.jpg" give "B/x.jpg".
        return imageData == null ? "" : base + imageData.image_path;
    }

    public static RequestParams buildAppDataParams(Context context) {
        RequestParams params = new RequestParams();
        params.put("package_name", context.getPackageName());
        // The version code is sent as text.
        params.put("version_code", String.valueOf(AppUtils.getAppVersionCode(context)));
        // The stored FCM token, or an empty value when none has been saved.
        params.put("fcm_token", AppUtils.getString(context, AppConstants.FCM_TOKEN_KEY, ""));
        return params;
    }

    public static RequestParams buildParams(String parentId) {
        RequestParams params = new RequestParams();
        // Names the category whose sub-categories are requested.
        params.put("parent_id", parentId);
        return params;
    }

    /**
     * One page of a category's pictures, from offset (the pictures already held).
     */
    public static RequestParams getImageParams(Context context, String categoryId, String offset) {
        RequestParams params = new RequestParams();
        params.put("package_name", context.getPackageName());
        params.put("category_id", categoryId);
        // The offset travels as the caller's string, unchanged.
        params.put("offset", offset);
        return params;
    }
}
