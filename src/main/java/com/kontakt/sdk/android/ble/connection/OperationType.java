package com.kontakt.sdk.android.ble.connection;

import com.kontakt.sdk.android.common.profile.DeviceProfile;
import com.kontakt.sdk.android.common.profile.RemoteBluetoothDevice;

/**
 * Operations on a device connection; each is offered only by devices of the secure profile.
 */
enum OperationType {
    AUTHORIZATION,
    SECURE_COMMAND,
    SECURE_CONFIG,
    SYNC_TIME,
    READ_TIME,
    READ_LIGHT_SENSOR,
    GATEWAY_READ_NETWORK_COUNT,
    GATEWAY_SELECT_NETWORK,
    GATEWAY_READ_NETWORK;

    /**
     * @throws UnsupportedOperationException when the device is not of the secure profile
     */
    void validate(RemoteBluetoothDevice device) {
        if (device.getProfile() != DeviceProfile.KONTAKT_SECURE) {
            throw new UnsupportedOperationException(name() + " is not supported by " + device.getProfile() + " devices.");
        }
    }
}
