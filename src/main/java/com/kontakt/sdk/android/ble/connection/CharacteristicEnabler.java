/*
 * Turns on notifications for a characteristic in two steps: it asks the GattController to enable
 * notification locally, then, 100 ms later on the main thread, writes the enable value to the
 * characteristic's notification configuration descriptor. Each failed step is reported as a
 * message to the onError consumer. A failure in the first step does not stop the delayed
 * descriptor write. close cancels any write still waiting.
 */
package com.kontakt.sdk.android.ble.connection;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.kontakt.sdk.android.ble.spec.BluetoothDeviceCharacteristic;
import com.kontakt.sdk.android.common.interfaces.SDKConsumer;

import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class CharacteristicEnabler {

    private static final String TAG = CharacteristicEnabler.class.getSimpleName();

    /**
     * Standard Bluetooth Client Characteristic Configuration descriptor; the remote device sends
     * notifications only after this descriptor holds the enable value.
     */
    private static final String NOTIFICATION_CONFIGURATION_DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final GattController gattController;
    private final SDKConsumer<String> onError;

    public CharacteristicEnabler(GattController gattController, SDKConsumer<String> onError) {
        this.gattController = gattController;
        this.onError = onError;
    }

    public void enableCharacteristic(BluetoothDeviceCharacteristic characteristic) {
        if (!gattController.setCharacteristicNotification(characteristic, true)) {
            onError.accept("Failed to enable notification for requested characteristic");
        } else {
            Log.d(TAG, "Set characteristic notifications successfully");
        }

        // Write the notification descriptor after a short delay.
        delay(() -> {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(NOTIFICATION_CONFIGURATION_DESCRIPTOR_UUID));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

            if (!gattController.writeDescriptor(descriptor)) {
                onError.accept("Failed to enable notification descriptor for requested characteristic");
            } else {
                Log.d(TAG, "Wrote to notifications descriptor successfully");
            }
        });
    }

    private void delay(Runnable runnable) {
        int delayMs = 100;
        // The handler is bound to the main looper, so the runnable runs on the main thread rather
        // than the caller's.
        mainHandler.postDelayed(runnable, delayMs);
    }

    public void close() {
        // A null token removes every pending callback and message, dropping descriptor writes that
        // have not run yet.
        mainHandler.removeCallbacksAndMessages(null);
    }
}
