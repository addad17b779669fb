/*
 * Buffers an entire InputStream into one byte array and closes the stream whether reading ends
 * normally or throws.
 */
package com.kontakt.sdk.android.ble.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] toByteArray(InputStream input) throws IOException {
        try (InputStream in = input) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // The loop ends only at -1, the end of the stream; each chunk is copied up to the
            // count read.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }
}
