// Stand-in for the outside SDK type com.google.firebase.analytics.FirebaseAnalytics, for this project's
// builds and tests. Nothing is sent anywhere: logEvent writes one android.util.Log line, tag
// "FirebaseAnalytics", message "<event name> {key=value, ...}" (keys sorted), which tests read through
// Robolectric's ShadowLog.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        Map<String, Object> values = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                values.put(key, params.get(key));
            }
        }
        Log.i("FirebaseAnalytics", name + " " + values);
    }
}
