package com.kontakt.sdk.android.common;

/**
 * The current time in Unix seconds.
 */
public final class TimestampUtil {

    private TimestampUtil() {
    }

    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }
}
