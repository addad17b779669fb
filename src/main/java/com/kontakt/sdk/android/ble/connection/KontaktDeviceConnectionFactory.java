package com.kontakt.sdk.android.ble.connection;

import android.content.Context;

import com.kontakt.sdk.android.common.profile.ISecureProfile;
import com.kontakt.sdk.android.common.profile.RemoteBluetoothDevice;

/**
 * Creates connections to devices. The SDK must be initialized first. The connection also serves
 * the gateway operations of {@link KontaktOldGatewayConnection} and
 * {@link KontaktNewGatewayConnection}. With forceOldConfigMechanism set, the authorizations that
 * the connection runs itself (firmware update, image streaming, time sync) send their secure
 * request by the legacy chained write, never by streaming.
 */
public final class KontaktDeviceConnectionFactory {

    private KontaktDeviceConnectionFactory() {
    }

    public static KontaktDeviceConnection create(Context context, RemoteBluetoothDevice device,
                                                 KontaktDeviceConnection.ConnectionListener listener) {
        return create(context, device, false, listener);
    }

    public static KontaktDeviceConnection create(Context context, RemoteBluetoothDevice device,
                                                 boolean forceOldConfigMechanism,
                                                 KontaktDeviceConnection.ConnectionListener listener) {
        return new KontaktDeviceConnectionImpl(context, device, forceOldConfigMechanism, listener);
    }

    public static KontaktDeviceConnection create(Context context, ISecureProfile secureProfile,
                                                 KontaktDeviceConnection.ConnectionListener listener) {
        return create(context, secureProfile, false, listener);
    }

    public static KontaktDeviceConnection create(Context context, ISecureProfile secureProfile,
                                                 boolean forceOldConfigMechanism,
                                                 KontaktDeviceConnection.ConnectionListener listener) {
        return new KontaktDeviceConnectionImpl(context, secureProfile, forceOldConfigMechanism, listener);
    }
}
