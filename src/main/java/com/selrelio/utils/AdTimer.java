package com.selrelio.utils;

import android.os.SystemClock;

/**
 * A single running-until time, e.g. the window in which a second back press leaves the app.
 */
public class AdTimer {

    private static long runningUntil;

    public static void start(long millis) {
        runningUntil = SystemClock.elapsedRealtime() + millis;
    }

    public static boolean isRunning() {
        return SystemClock.elapsedRealtime() < runningUntil;
    }
}
