/*
 * Stand-in for com.crashlytics.android.Crashlytics (Crashlytics crash reporting, not served by any
 * registry): keeps the custom keys and writes log lines and caught exceptions, with the keys, to the
 * device log under the tag "Crashlytics" instead of sending them to a crash-reporting service.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";
    private static final Map<String, String> KEYS = new LinkedHashMap<>();

    @Override
    protected void onStart(Context context) {
        Log.i(TAG, "started for " + context.getPackageName());
    }

    /** Older start call: the same as Fabric.with(context, new Crashlytics()). */
    public static void start(Context context) {
        Fabric.with(context, new Crashlytics());
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "non-fatal exception, keys " + keys(), throwable);
    }

    public static void setString(String key, String value) {
        synchronized (KEYS) {
            KEYS.put(key, value);
        }
    }

    private static String keys() {
        synchronized (KEYS) {
            return KEYS.toString();
        }
    }
}
