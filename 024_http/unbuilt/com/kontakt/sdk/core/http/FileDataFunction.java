/*
 * Wraps a downloaded byte array in a FileData by passing it to FileData.of unchanged.
 */
package com.kontakt.sdk.core.http;

import com.kontakt.sdk.core.interfaces.Function;

class FileDataFunction implements Function<byte[], FileData> {

    private final FirmwareApiAccessorImpl accessor;

    FileDataFunction(FirmwareApiAccessorImpl accessor) {
        this.accessor = accessor;
    }

    @Override
    public FileData apply(byte[] source) {
        return FileData.of(source);
    }
}
