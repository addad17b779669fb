/*
 * Sends a config byte array to a device over BLE and passes the device's notification frames on to
 * a listener. startStreaming clears the buffer, calls onStart and enables the characteristic
 * through the writer. Two seconds later, on the main looper, it writes the config.
 * onCharacteristicChanged hands each accepted frame to onSuccess, Base64-encoded with a timestamp
 * in seconds. Frames whose first byte is zero are also appended to the buffer, and that buffer
 * decides whether later non-zero frames are passed on.
 */
package com.kontakt.sdk.android.ble.configStreaming

import android.annotation.TargetApi
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import com.kontakt.sdk.android.ble.connection.GattController
import com.kontakt.sdk.android.ble.connection.KontaktDeviceServiceStore
import com.kontakt.sdk.android.common.TimestampUtil
import com.kontakt.sdk.android.common.util.ConversionUtils

private val TAG = "SecureConfigStream"
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
internal class SecureConfigStreamImpl(
        private val config: ByteArray,
        private val serviceStore: KontaktDeviceServiceStore?,
        private val gattController: GattController?,
        private val listener: SecureStreamListener
) : SecureConfigStream {
    /**
     * Holds the zero-protocol frames of the current run; because startStreaming empties it,
     * non-zero frames are dropped until a zero frame arrives.
     */
    private var buffer: ByteArray = ByteArray(0)
    private val characteristicWriter: SecureConfigStreamCharacteristicWriter = SecureConfigStreamCharacteristicWriter(serviceStore, gattController, listener)

    private val handler = Handler(Looper.getMainLooper())

    override fun startStreaming() {
        buffer = ByteArray(0)

        listener.onStart()
        characteristicWriter.enableCharacteristic()
        // Runs 2000 ms after enableCharacteristic returns, so the write follows the enable
        // request.
        handler.postDelayed({ characteristicWriter.writeConfig(config) }, 2_000)
    }

    override fun stopStreaming() {
    }

    override fun onCharacteristicChanged(characteristic: BluetoothGattCharacteristic) {
        val bytes = characteristic.value
        Log.d(TAG, "onCharacteristicChanged")
        Log.d(TAG, "hexBytes: ${bytes.joinToString(" ") { String.format("%02X", it) }}")
        // Only the first byte chooses the branch; the whole frame, including that byte, is what
        // gets encoded.
        val protocol = ConversionUtils.asInt(bytes[0])

        // frames with a non-zero protocol are only passed on while the buffer holds data
        if (protocol == 0) {
            buffer += bytes
            listener.onSuccess(SecureStreamResponse(TimestampUtil.currentTimeSeconds(), Base64.encodeToString(bytes, Base64.DEFAULT)))
        } else if (buffer.isNotEmpty()) {
                listener.onSuccess(SecureStreamResponse(TimestampUtil.currentTimeSeconds(), Base64.encodeToString(bytes, Base64.DEFAULT)))
                }
        }

    override fun onDescriptorWriteSuccess(descriptor: BluetoothGattDescriptor) {
        Log.d(TAG, "onDescriptorWriteSuccess")
    }

    override fun onDescriptorWriteFailure(descriptor: BluetoothGattDescriptor) {
        Log.d(TAG, "onDescriptorWriteFailure")
    }
}
