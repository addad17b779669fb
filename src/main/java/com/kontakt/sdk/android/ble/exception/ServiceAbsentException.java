package com.kontakt.sdk.android.ble.exception;

/**
 * The connected device does not offer a GATT service that an operation needs.
 */
public class ServiceAbsentException extends Exception {

    public ServiceAbsentException(String message) {
        super(message);
    }
}
