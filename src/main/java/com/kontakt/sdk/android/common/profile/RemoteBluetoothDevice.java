package com.kontakt.sdk.android.common.profile;

/**
 * A device that a connection can be opened to.
 */
public interface RemoteBluetoothDevice {

    String getAddress();

    String getUniqueId();

    String getFirmwareVersion();

    DeviceProfile getProfile();
}
