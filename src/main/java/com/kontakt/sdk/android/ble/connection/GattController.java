/*
 * Abstracts the GATT link to one device; CharacteristicEnabler uses it to turn on notifications
 * and write descriptors.
 */
package com.kontakt.sdk.android.ble.connection;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

public interface GattController {

    boolean connect();

    void disconnect();

    void close();

    void refresh();

    boolean writeCharacteristic(BluetoothGattCharacteristic characteristic);

    boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, boolean withResponse);

    boolean readCharacteristic(BluetoothGattCharacteristic characteristic);

    boolean writeDescriptor(BluetoothGattDescriptor descriptor);

    /**
     * Returns whether the change was accepted; CharacteristicEnabler reports false through its
     * error consumer.
     */
    boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled);
}
