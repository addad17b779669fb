package com.kontakt.sdk.android.ble.dfu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One transaction of a firmware upload: up to {@link #MAX_SIZE} bytes of the file from an offset,
 * sent in chunks that fit one write.
 */
class Transaction {

    static final int MAX_SIZE = 4096;

    private final byte[] data;
    private final int chunkSize;

    Transaction(byte[] file, int offset, int chunkSize) {
        this.data = Arrays.copyOfRange(file, offset, Math.min(file.length, offset + MAX_SIZE));
        this.chunkSize = chunkSize;
    }

    int getSize() {
        return data.length;
    }

    List<byte[]> getChunksToSend() {
        List<byte[]> chunks = new ArrayList<>();
        for (int start = 0; start < data.length; start += chunkSize) {
            chunks.add(Arrays.copyOfRange(data, start, Math.min(data.length, start + chunkSize)));
        }
        return chunks;
    }
}
