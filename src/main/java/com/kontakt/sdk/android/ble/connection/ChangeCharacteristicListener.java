package com.kontakt.sdk.android.ble.connection;

import android.bluetooth.BluetoothGattCharacteristic;

public interface ChangeCharacteristicListener {

    /**
     * Shared listener that discards every change, usable as a non-null default when no listener is
     * wanted.
     */
    ChangeCharacteristicListener NOOP_LISTENER = new ChangeCharacteristicListener() {
        @Override
        public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {}
    };

    /**
     * Called when a characteristic with enabled notifications changes. To check which characteristic
     * it is compare ie. {@link BluetoothGattCharacteristic#getUuid()} or check for instance.
     *
     * @param characteristic changed characteristic
     */
    void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);
}
