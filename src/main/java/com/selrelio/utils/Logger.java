/*
 * Static pass-throughs to android.util.Log. The debug and info methods log under the caller's tag.
 * The three Throwable methods log at error level under one fixed tag, with the stack trace.
 */
package com.selrelio.utils;

import android.util.Log;

/**
 * One line each over android.util.Log, under the names the screens call.
 */
public class Logger {

    /**
     * Only the Throwable methods use this tag, since they take no tag argument.
     */
    private static final String TAG = "PhotoApps";

    public static void log(String tag, String message) { Log.d(tag, message); }

    public static void debug(String tag, String message) { Log.d(tag, message); }

    public static void logDebug(String tag, String message) { Log.d(tag, message); }

    public static void info(String tag, String message) { Log.i(tag, message); }

    public static void logMessage(String tag, String message) { Log.i(tag, message); }

    public static void error(Throwable e) { Log.e(TAG, "error", e); }

    public static void logError(Throwable e) { Log.e(TAG, "error", e); }

    public static void logException(Throwable e) { Log.e(TAG, "exception", e); }
}
