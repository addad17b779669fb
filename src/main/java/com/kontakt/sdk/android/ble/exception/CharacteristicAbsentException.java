package com.kontakt.sdk.android.ble.exception;

/**
 * The connected device does not offer a GATT characteristic that an operation needs.
 */
public class CharacteristicAbsentException extends Exception {

    public CharacteristicAbsentException(String message) {
        super(message);
    }
}
