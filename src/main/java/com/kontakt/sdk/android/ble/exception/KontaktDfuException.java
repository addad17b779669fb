package com.kontakt.sdk.android.ble.exception;

/**
 * A firmware update failed; a recoverable failure leaves the stored image in place.
 */
public class KontaktDfuException extends Exception {

    private final boolean recoverable;

    public KontaktDfuException(String message, boolean recoverable) {
        super(message);
        this.recoverable = recoverable;
    }

    public boolean isRecoverable() {
        return recoverable;
    }
}
