/*
 * Looks up the system Bluetooth manager, turns the device's address into a BluetoothDevice on its
 * adapter and wraps it in a BluetoothGattController bound to the given connection; no connection
 * is opened here.
 */
package com.kontakt.sdk.android.ble.connection;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.RemoteException;

import com.kontakt.sdk.android.common.profile.RemoteBluetoothDevice;

/**
 * Creates the GATT layer under a device connection.
 */
final class GattControllerFactory {

    private GattControllerFactory() {
    }

    /**
     * @throws RemoteException when the phone has no Bluetooth adapter
     */
    static GattController createGattController(Context context, KontaktDeviceConnectionImpl connection,
                                               RemoteBluetoothDevice device) throws RemoteException {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing manager and a missing adapter raise the same RemoteException.
        if (bluetoothManager == null || bluetoothManager.getAdapter() == null) {
            throw new RemoteException("Bluetooth is not available");
        }
        return new BluetoothGattController(context, connection, bluetoothManager.getAdapter().getRemoteDevice(device.getAddress()));
    }
}
