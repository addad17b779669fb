package com.kontakt.sdk.android.ble.security;

import android.util.Base64;

/**
 * A request for the device's whole configuration, sealed with the device password; a device that
 * accepts it counts the connection as authorized.
 */
public class EncryptedReadAllRequest {

    private final byte[] data;

    public EncryptedReadAllRequest(int token, String password) {
        this.data = SecureFormat.request(password, SecureFormat.READ_ALL, token, new byte[0]);
    }

    public String getBase64Data() {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
