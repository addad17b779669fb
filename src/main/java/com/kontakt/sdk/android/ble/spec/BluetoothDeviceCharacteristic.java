package com.kontakt.sdk.android.ble.spec;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * A copy of a device's characteristic, with its descriptors and value, that knows which
 * {@link KontaktDeviceCharacteristic} it is. Writes and reads made with it go to the device's own
 * characteristic of the same UUID.
 */
public class BluetoothDeviceCharacteristic extends BluetoothGattCharacteristic {

    public BluetoothDeviceCharacteristic(BluetoothGattCharacteristic characteristic) {
        super(characteristic.getUuid(), characteristic.getProperties(), characteristic.getPermissions());
        setValue(characteristic.getValue());
        setWriteType(characteristic.getWriteType());
        for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
            addDescriptor(new BluetoothGattDescriptor(descriptor.getUuid(), descriptor.getPermissions()));
        }
    }

    /**
     * @return the characteristic, or null when its UUID is not one the SDK knows
     */
    public KontaktDeviceCharacteristic getKontaktDeviceCharacteristic() {
        return KontaktDeviceCharacteristic.fromUuid(getUuid());
    }

    /**
     * The characteristic's name, or its UUID when the SDK does not know it.
     */
    public String getName() {
        KontaktDeviceCharacteristic characteristic = getKontaktDeviceCharacteristic();
        return characteristic != null ? characteristic.name() : getUuid().toString();
    }

    /**
     * The value read as an unsigned little-endian number of up to four bytes.
     */
    public int getIntValue() {
        byte[] value = getValue();
        int result = 0;
        for (int i = Math.min(value.length, 4) - 1; i >= 0; i--) {
            result = (result << 8) | (value[i] & 0xFF);
        }
        return result;
    }

    /**
     * The value read as UTF-8 text.
     */
    public String getStringValue() {
        return getStringValue(0);
    }
}
