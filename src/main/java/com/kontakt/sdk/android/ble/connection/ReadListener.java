package com.kontakt.sdk.android.ble.connection;

/**
 * Receives the result of a read.
 */
public interface ReadListener<T> {

    void onReadSuccess(T value);

    void onReadFailure(ErrorCause cause);
}
