/*
 * Streams a config byte array to a device over GATT and gathers the device's notification packets.
 * startStreaming clears the buffer, reports the start, asks the writer to enable the
 * characteristic and posts the config write two seconds later on the main looper; each accepted
 * notification is appended to the buffer and passed on to the listener as a Base64 response.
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

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class SecureConfigStreamImpl(private val config: ByteArray,
                             serviceStore: KontaktDeviceServiceStore?,
                             gattController: GattController?,
                             private val listener: SecureStreamListener) : SecureConfigStream {

    /**
     * Built with the same listener this stream reports to.
     */
    private val characteristicWriter: SecureConfigStreamCharacteristicWriter = SecureConfigStreamCharacteristicWriter(serviceStore, gattController, listener)
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Empty until a packet with sequence number 0 is accepted after the last start.
     */
    private var buffer = byteArrayOf()

    companion object {
        private val TAG: String = "SecureConfigStream"
    }

    override fun startStreaming() {
        // Clearing here makes a restart wait again for a sequence 0 packet.
        buffer = byteArrayOf()
        listener.onStart()
        characteristicWriter.enableCharacteristic()
        // The write is posted to run 2000 ms after the enable request is issued.
        handler.postDelayed({
            characteristicWriter.writeConfig(config)
        }, 2000)
    }

    override fun stopStreaming() {
    }

    override fun onCharacteristicChanged(characteristic: BluetoothGattCharacteristic) {
        val bytes = characteristic.value
        Log.d(TAG, "onCharacteristicChanged")
        Log.d(TAG, "hexBytes: ${bytes.joinToString(" ", transform = { "%02x".format(it) })}")

        // Packets other than the first one are ignored while nothing is buffered
        val sequenceNumber = ConversionUtils.asInt(bytes[0])
        // Example: with an empty buffer, first byte 0x01 is dropped and 0x00 is kept; once data is
        // buffered, any byte is kept, including a repeated 0x00.
        if (sequenceNumber != 0 && buffer.isEmpty()) {
            return
        }
        // Builds a new array holding the old buffer plus this packet.
        buffer += bytes

        // Each accepted packet is reported separately. Base64.DEFAULT adds line breaks.
        listener.onSuccess(SecureStreamResponse(TimestampUtil.currentTimeSeconds(), Base64.encodeToString(bytes, Base64.DEFAULT)))
    }

    override fun onDescriptorWriteSuccess(descriptor: BluetoothGattDescriptor) {
        Log.d(TAG, "onDescriptorWriteSuccess")
    }

    override fun onDescriptorWriteFailure(descriptor: BluetoothGattDescriptor) {
        Log.d(TAG, "onDescriptorWriteFailure")
    }
}
