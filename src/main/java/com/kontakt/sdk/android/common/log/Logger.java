package com.kontakt.sdk.android.common.log;

import android.util.Log;

/**
 * The SDK's log, written to logcat under one tag.
 */
public final class Logger {

    private static final String TAG = "com.kontakt.sdk.android";

    private Logger() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
