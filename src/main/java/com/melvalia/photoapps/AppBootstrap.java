/*
 * Does shared per-screen setup with one static method: ApiClient gets its base URL and
 * AppShareHelper gets the version string. The image loader singleton is configured only on the
 * first call in the process.
 */
package com.melvalia.photoapps;

import android.app.Activity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selrelio.api.ApiClient;
import com.selrelio.utils.AppShareHelper;
import com.selrelio.utils.AppUtils;

/**
 * What every screen needs before its layout: the server's address, the app version and, once per
 * process, the image loader.
 */
public class AppBootstrap {

    public static void init(Activity activity) {
        // Copies the base URL into ApiClient's static field; paths built before this call lack the
        // base.
        ApiClient.init(activity);
        AppShareHelper.appVersion = AppUtils.getAppVersion(activity);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // ImageLoader may be configured once per process; this guard lets every later screen call
        // init without reconfiguring it.
        if (!imageLoader.isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            // The application context keeps the process-wide loader from holding this activity.
            imageLoader.init(new ImageLoaderConfiguration.Builder(activity.getApplicationContext())
                    .defaultDisplayImageOptions(options)
                    .build());
        }
    }
}
