package com.kontakt.sdk.android.common.util;

import java.util.Arrays;

/**
 * Byte conversions used by the frame parsers. Multi-byte values read are big-endian.
 */
public final class ConversionUtils {

    private ConversionUtils() {
    }

    /**
     * Reads a byte as unsigned, so 0xFF gives 255.
     */
    public static int asInt(byte value) {
        return value & 0xFF;
    }

    /**
     * Reads up to four bytes as an unsigned big-endian number.
     */
    public static int asInt(byte[] value) {
        int result = 0;
        for (byte b : value) {
            result = (result << 8) | (b & 0xFF);
        }
        return result;
    }

    /**
     * Copies length bytes from start; returns null when the range lies outside the data.
     */
    public static byte[] extractSubdata(byte[] data, int start, int length) {
        if (data == null || start < 0 || length < 0 || start + length > data.length) {
            return null;
        }
        return Arrays.copyOfRange(data, start, start + length);
    }

    public static byte[] prependAtBeginning(byte[] data, byte[] prefix) {
        byte[] result = new byte[prefix.length + data.length];
        System.arraycopy(prefix, 0, result, 0, prefix.length);
        System.arraycopy(data, 0, result, prefix.length, data.length);
        return result;
    }

    public static boolean doesArrayContainSubset(byte[] array, byte[] subset) {
        for (int i = 0; i + subset.length <= array.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(array, i, i + subset.length), subset)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Two little-endian bytes of the value: 300 gives 0x2C, 0x01.
     */
    public static byte[] to2ByteArray(int value) {
        return new byte[]{(byte) (value & 0xFF), (byte) ((value >> 8) & 0xFF)};
    }
}
