package com.kontakt.sdk.android.common.util;

import com.kontakt.sdk.android.common.profile.DeviceProfile;
import com.kontakt.sdk.android.common.profile.ISecureProfile;
import com.kontakt.sdk.android.common.profile.RemoteBluetoothDevice;

/**
 * Conversions of secure profile devices.
 */
public final class SecureProfileUtils {

    private SecureProfileUtils() {
    }

    /**
     * The device behind the profile, as a connection opens it.
     */
    public static RemoteBluetoothDevice asRemoteBluetoothDevice(final ISecureProfile profile) {
        return new RemoteBluetoothDevice() {
            @Override
            public String getAddress() {
                return profile.getMacAddress();
            }

            @Override
            public String getUniqueId() {
                return profile.getUniqueId();
            }

            @Override
            public String getFirmwareVersion() {
                return profile.getFirmwareRevision();
            }

            @Override
            public DeviceProfile getProfile() {
                return DeviceProfile.KONTAKT_SECURE;
            }
        };
    }
}
