/*
 * Sends raw command bytes to the diagnostic notifications characteristic through the GATT
 * controller, and enables notifications on that same characteristic. Both methods return silently
 * when the service store is null. A rejected write surfaces as a thrown exception, while enabling
 * errors are passed to the listener.
 */
package com.kontakt.sdk.android.ble.diagnostics

import android.util.Log
import com.kontakt.sdk.android.ble.connection.CharacteristicEnabler
import com.kontakt.sdk.android.ble.connection.GattController
import com.kontakt.sdk.android.ble.connection.KontaktDeviceServiceStore
import com.kontakt.sdk.android.ble.exception.CharacteristicAbsentException
import com.kontakt.sdk.android.ble.exception.ServiceAbsentException
import com.kontakt.sdk.android.common.util.ArrayUtils

internal class DiagnosticCharacteristicWriter(private val serviceStore: KontaktDeviceServiceStore?, private val gattController: GattController?, private val listener: DiagnosticsListener) {

    fun write(bytes: ByteArray) {
        serviceStore ?: return
        val characteristic = serviceStore.diagnosticNotificationsCharacteristic
        // The value is set on the characteristic before the write, so the log line reads back
        // exactly the bytes being sent.
        characteristic.value = bytes
        Log.d(TAG, "Sending command to notifications characteristic | ${ArrayUtils.bytesToString(characteristic.value)}")
        gattController?.let {
            // A false result throws a plain Exception; callers such as NetworksPrompterImpl catch
            // it and report its message.
            if (!it.writeCharacteristic(characteristic, false)) {
                val msg = "Failed to write to characteristic: ${characteristic.name}"
                Log.w(TAG, msg)
                throw Exception(msg)
            } else {
                Log.d(TAG, "Sent command to notifications characteristic successfully ")
            }
        }
    }

    @Throws(CharacteristicAbsentException::class, ServiceAbsentException::class)
    fun enableDiagnosticCharacteristic() {
        serviceStore ?: return
        val characteristic = serviceStore.diagnosticNotificationsCharacteristic
        // Errors raised inside CharacteristicEnabler reach the caller through listener.onError
        // instead of propagating.
        CharacteristicEnabler(gattController) {
            listener.onError(it)
        }.enableCharacteristic(characteristic)
    }

    companion object {
        private val TAG = DiagnosticCharacteristicWriter::class.java.simpleName
    }
}
