package com.kontakt.sdk.android.ble.connection;

import android.bluetooth.BluetoothGattDescriptor;

/**
 * Receives the result of a descriptor write, such as the one that turns notifications on.
 */
public interface WriteDescriptorListener {

    /**
     * Shared listener that ignores both outcomes.
     */
    WriteDescriptorListener NOOP_LISTENER = new WriteDescriptorListener() {
        @Override
        public void onDescriptorWriteSuccess(BluetoothGattDescriptor descriptor) {}
        @Override
        public void onDescriptorWriteFailure(BluetoothGattDescriptor descriptor) {}
    };

    void onDescriptorWriteSuccess(BluetoothGattDescriptor descriptor);

    void onDescriptorWriteFailure(BluetoothGattDescriptor descriptor);
}
