package com.kontakt.sdk.android.common.util;

/**
 * Argument and state checks that fail with the given message.
 */
public final class SDKPreconditions {

    private SDKPreconditions() {
    }

    public static <T> T checkNotNull(T reference) {
        return checkNotNull(reference, "Reference is null.");
    }

    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    public static String checkNotNullOrEmpty(String value, String message) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }

    public static void checkArgument(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkState(boolean expression, String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }
}
