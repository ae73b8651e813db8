/*
 * Stand-in for the Crashlytics crash reporting SDK (com.crashlytics.android), which is not served:
 * the keys, user id, log lines and caught exceptions a report would carry are written to logcat
 * under the tag "Crashlytics", and the keys are kept for the process.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

import java.util.LinkedHashMap;
import java.util.Map;

public class Crashlytics extends Kit<Void> {

    private static final String TAG = "Crashlytics";
    private static final Map<String, String> keys = new LinkedHashMap<>();
    private static String userIdentifier;

    @Override
    protected void onStart() {
        Log.i(TAG, "started");
    }

    public static synchronized void setString(String key, String value) {
        keys.put(key, value);
        Log.d(TAG, key + " = " + value);
    }

    public static void setDouble(String key, double value) {
        setString(key, Double.toString(value));
    }

    public static void setInt(String key, int value) {
        setString(key, Integer.toString(value));
    }

    public static void setBool(String key, boolean value) {
        setString(key, Boolean.toString(value));
    }

    public static synchronized void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
        Log.d(TAG, "user = " + identifier);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal for user " + userIdentifier + " with " + keys, throwable);
    }
}
