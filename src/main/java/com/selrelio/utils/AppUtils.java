/*
 * Static helpers shared across the app: typed reads and writes on one private preferences file,
 * connectivity and package queries, date and time-stamp arithmetic on strings, and the picture
 * folder in the app's external storage. The storage helpers all start from getStoragePath, which
 * returns an empty string when there is no external storage. getImagePath and isImageSaved find a
 * saved picture by the file-name ending that its id and name produce, and saveBitmap and
 * deleteFile write and remove files in that folder.
 */
package com.selrelio.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.android.objects.ImageData;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Preferences, network, dates, storage and installed-app helpers shared by every screen.
 */
public class AppUtils {

    /**
     * Every getter and setter here goes through this one file, so a key written by one helper is
     * read by any other under the same name.
     */
    private static final String PREFERENCES = "photo_apps_preferences";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after a put already sees the new value.
        preferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return preferences(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return preferences(context).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        preferences(context).edit().putLong(key, value).apply();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A retrying client also retries requests that were already sent once.
     */
    public static void configureHttpClient(Context context, AsyncHttpClient client, boolean retry) {
        // Gives a 30 s timeout to each request.
        client.setTimeout(30000);
        // A retrying client makes up to 2 more attempts, 1000 ms apart. Otherwise a failed request
        // is not retried.
        client.setMaxRetriesAndTimeout(retry ? 2 : 0, 1000);
        // The user agent is the package name, a slash and the version name, or just the package
        // name and a slash when the version can't be read.
        client.setUserAgent(context.getPackageName() + "/" + getAppVersion(context));
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getAppVersionCode(Context context) {
        try {
            // A failed lookup gives 0, which any positive "update_version_code" exceeds when
            // AdDisplayRules compares the two.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getAppState(Context context) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        // Lower importance values mean more important, so only the foreground level or one above
        // it counts as "foreground".
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ? "foreground" : "background";
    }

    /**
     * A random id made once and kept in the preferences.
     */
    public static String getUserId(Context context) {
        String userId = getString(context, "user_id", "");
        // The first call makes and stores a random UUID. Later calls read the stored one, so the
        // id stays the same until the preferences are cleared.
        if (userId.length() == 0) {
            userId = UUID.randomUUID().toString();
            putString(context, "user_id", userId);
        }
        return userId;
    }

    public static String formatDate(long millis, String format) {
        // Locale.US keeps the digits and month names in ASCII whatever the device language. The
        // time zone is the device default.
        return new SimpleDateFormat(format, Locale.US).format(new Date(millis));
    }

    /**
     * Returns the date unchanged when it does not match the source format.
     */
    public static String convertDateFormat(String date, String fromFormat, String toFormat) {
        try {
            // parse reads from the start of the text, ignores trailing characters and is lenient,
            // so an out-of-range day rolls over instead of failing. A null or unreadable date
            // lands in the catch and comes back as given.
            return new SimpleDateFormat(toFormat, Locale.US).format(new SimpleDateFormat(fromFormat, Locale.US).parse(date));
        } catch (Exception e) {
            return date;
        }
    }

    /**
     * Whole days from the first yyyy-MM-dd date to the second; 0 when either can't be read.
     */
    public static int getDayDifference(String fromDate, String toDate) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // Both dates are parsed as midnight in the default time zone. The result is negative
            // when the second date comes first.
            long difference = format.parse(toDate).getTime() - format.parse(fromDate).getTime();
            // Rounding absorbs a day that is 23 or 25 hours long across a daylight-saving change:
            // 23 h is about 0.958 days and rounds to 1.
            return (int) Math.round(difference / (double) TimeUnit.DAYS.toMillis(1));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Milliseconds from the first time stamp to the second; 0 when either can't be read.
     */
    public static long getTimeDifference(String fromMillis, String toMillis) {
        try {
            // "1000" and "4500" give 3500. Any unreadable or null string gives 0.
            return Long.parseLong(toMillis) - Long.parseLong(fromMillis);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The folder the pictures are saved in; made first when create is set. Empty when there is no
     * storage.
     */
    public static String getStoragePath(Context context, boolean create) {
        // This is the app's own pictures folder in external storage, and it is null when that
        // storage isn't available.
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (folder == null) {
            return "";
        }
        // The result of mkdirs is not checked, so the path is returned even when the folder could
        // not be made.
        if (create && !folder.isDirectory()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /**
     * Makes the storage folder; a hidden one gets a .nomedia file so galleries skip it.
     */
    public static void initStorage(Context context, boolean hidden) {
        String path = getStoragePath(context, true);
        if (hidden && path.length() != 0) {
            try {
                // createNewFile returns false when the file already exists, so repeated calls
                // leave a single .nomedia file.
                new File(path, ".nomedia").createNewFile();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * The saved copy of a picture, found by the end of its file name; empty when none is saved.
     */
    public static String getImagePath(Context context, ImageData imageData) {
        String path = getStoragePath(context, false);
        // A missing storage path or a folder that can't be listed both end in an empty result.
        File[] files = path.length() == 0 ? null : new File(path).listFiles();
        if (imageData == null || files == null) {
            return "";
        }
        // With id 42 and name sunset, any file ending in "_42_sunset.jpg" matches, such as
        // "a_42_sunset.jpg". The first match in listing order wins.
        String suffix = "_" + imageData.id + "_" + imageData.name + ".jpg";
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(suffix)) {
                return file.getAbsolutePath();
            }
        }
        return "";
    }

    public static boolean isImageSaved(Context context, ImageData imageData) {
        return getImagePath(context, imageData).length() != 0;
    }

    /**
     * Writes the bitmap as fileName.extension into the storage folder and returns its path.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String fileName, int quality, String extension) throws Exception {
        // An existing file with the same name is overwritten.
        File file = new File(getStoragePath(context, true), fileName + "." + extension);
        // Only "png", in any letter case, gives PNG. Any other extension is written as JPEG, and
        // the name keeps the extension as given.
        Bitmap.CompressFormat format = extension.equalsIgnoreCase("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so quality only affects JPEG. try-with-resources closes the stream
            // even when compress throws.
            bitmap.compress(format, quality, out);
        }
        return file.getAbsolutePath();
    }

    public static void addToGallery(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * Removes the file and tells the media scanner, so galleries drop it too.
     */
    public static boolean deleteFile(Context context, File file) {
        boolean deleted = file.delete();
        // Scanning the now-missing path lets the media store drop its entry. The scan runs even
        // when the delete failed, and the delete result is still returned.
        addToGallery(context, file);
        return deleted;
    }
}
