/*
 * Enables notifications on the secure streaming characteristic and writes config bytes to it,
 * turning failures into listener callbacks. Both public calls run inside catchingExceptions: a
 * missing service or characteristic becomes onNotSupported, and any other exception becomes
 * onError. A null service store makes both calls do nothing. A null gatt controller makes write
 * return quietly after the value has been set on the characteristic.
 */
package com.kontakt.sdk.android.ble.configStreaming

import android.bluetooth.BluetoothGattCharacteristic
import android.util.Log
import com.kontakt.sdk.android.ble.connection.CharacteristicEnabler
import com.kontakt.sdk.android.ble.connection.GattController
import com.kontakt.sdk.android.ble.connection.KontaktDeviceServiceStore
import com.kontakt.sdk.android.ble.exception.CharacteristicAbsentException
import com.kontakt.sdk.android.ble.exception.ServiceAbsentException
import com.kontakt.sdk.android.ble.spec.BluetoothDeviceCharacteristic
import com.kontakt.sdk.android.common.util.ArrayUtils

private const val TAG = "SecConfStreamCharWriter"

internal class SecureConfigStreamCharacteristicWriter(
        private val serviceStore: KontaktDeviceServiceStore?,
        private val gattController: GattController?,
        private val listener: SecureStreamListener
) {

    /**
     * Kept as a field so the enabler outlives enableCharacteristic; each call replaces it.
     */
    private var characteristicEnabler: CharacteristicEnabler? = null

    fun enableCharacteristic() = catchingExceptions {
        serviceStore?.let {
            // Errors the enabler reports go to listener.onError directly, not through
            // catchingExceptions.
            characteristicEnabler = CharacteristicEnabler(gattController) { listener.onError(it) }
            characteristicEnabler?.enableCharacteristic(serviceStore.getSecureStreamingCharacteristic())
        }
    }

    fun writeConfig(config: ByteArray) = catchingExceptions {
        write(config)
    }

    private fun write(bytes: ByteArray) {
        serviceStore ?: return
        val characteristic: BluetoothDeviceCharacteristic = serviceStore.getSecureStreamingCharacteristic()
        characteristic.setValue(bytes)
        Log.d(TAG, "Sending command to notifications characteristic | " + ArrayUtils.bytesToString(characteristic.value))
        // Only an explicit false result counts as a failure; a null controller ends the write with
        // no callback.
        val writeOk = gattController?.writeCharacteristic(characteristic, false) ?: return
        if (!writeOk) {
            val msg = "Failed to write to characteristic: " + characteristic.name
            Log.w(TAG, msg)
            // Thrown so that catchingExceptions passes this message to onError.
            throw Exception(msg)
        }
        Log.d(TAG, "Sent command to stream config characteristic successfully ")
    }

    /**
     * The two absent-exception cases are caught before Exception, since the general clause would
     * otherwise take them and report onError instead of onNotSupported.
     */
    private fun catchingExceptions(block: () -> Unit) {
        try {
            block()
        } catch (e: ServiceAbsentException) {
            Log.e(TAG, e.localizedMessage ?: "Unknown error")
            listener.onNotSupported()
        } catch (e: CharacteristicAbsentException) {
            Log.e(TAG, e.localizedMessage ?: "Unknown error")
            listener.onNotSupported()
        } catch (e: Exception) {
            Log.e(TAG, e.localizedMessage ?: "Unknown error")
            listener.onError(e.message ?: "Unknown error while startup of ble logging characteristic")
        }
    }
}
