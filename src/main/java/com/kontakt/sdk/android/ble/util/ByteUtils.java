package com.kontakt.sdk.android.ble.util;

/**
 * Byte helpers for logs.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    /**
     * Uppercase hex digits without separators; "" for null.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }
}
