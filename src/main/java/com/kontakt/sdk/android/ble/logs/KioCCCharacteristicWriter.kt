/*
 * Pushes raw command bytes to the KioCC characteristic held by the service store, through the
 * GattController. The bytes are stored on the shared characteristic object before the write is
 * requested. A rejected write surfaces as an exception rather than a return value. close only
 * clears the queue of the main-thread handler.
 */
package com.kontakt.sdk.android.ble.logs

import android.os.Handler
import android.os.Looper

import com.kontakt.sdk.android.ble.connection.GattController
import com.kontakt.sdk.android.ble.connection.KontaktDeviceServiceStore
import com.kontakt.sdk.android.ble.kiocc.KioCCListener
import com.kontakt.sdk.android.common.log.Logger
import com.kontakt.sdk.android.common.util.ArrayUtils

/**
 * Low-level writer for sending commands to the KioCC characteristic.
 *
 * This class handles the actual writing of commands to the BLE characteristic.
 *
 * @param serviceStore Store containing references to Kontakt device services
 * @param gattController Controller for BLE GATT operations
 * @param listener Optional listener for KioCC events (not used in current implementation)
 */
internal class KioCCCharacteristicWriter(
    private val serviceStore: KontaktDeviceServiceStore,
    private val gattController: GattController,
    private val listener: KioCCListener? = null
) {
    companion object {
        private val TAG = KioCCCharacteristicWriter::class.java.simpleName
    }

    // Handler bound to the main thread
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Writes data to the KioCC characteristic.
     *
     * Does nothing if the characteristic is not available and throws an
     * exception if the write operation fails.
     *
     * @param bytes The byte array to write
     * @throws Exception if the write operation fails
     */
    fun write(bytes: ByteArray) {
        // When the store has no KioCC characteristic, the call returns without writing or
        // throwing.
        serviceStore.kioCCCharacteristic?.run {
            value = bytes
            Logger.d(
                "Sending command to notifications characteristic | ${
                    ArrayUtils.bytesToString(
                        value
                    )
                }"
            )

            // A false result means the controller did not accept the write. It becomes a plain
            // Exception, so callers must catch it.
            val writeSuccess = gattController.writeCharacteristic(this, false)

            if (!writeSuccess) {
                val errorMsg = "Failed to write to characteristic: $name"
                Logger.w(errorMsg)
                throw Exception(errorMsg)
            } else {
                Logger.d("Sent command to notifications characteristic successfully ")
            }
        }
    }

    /**
     * Closes the writer and cleans up resources.
     *
     * This method removes any pending callbacks from the handler.
     */
    fun close() {
        // Clean up any pending callbacks
        handler.removeCallbacksAndMessages(null)
    }
}
