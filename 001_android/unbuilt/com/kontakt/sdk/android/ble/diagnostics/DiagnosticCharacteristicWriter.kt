/*
 * Sends a one-byte diagnostic command to the device's diagnostic notifications characteristic,
 * then one second later, on the main thread, enables notifications on that same characteristic.
 * Each step runs inside catchingExceptions, so failures reach DiagnosticsListener rather than the
 * caller. A missing service or characteristic becomes onNotSupported, and any other exception
 * becomes onError. The Handler holds the pending enable step, and the enabler is kept once
 * created. close cancels the first and closes the second.
 */
package com.kontakt.sdk.android.ble.diagnostics

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.kontakt.sdk.android.ble.connection.CharacteristicEnabler
import com.kontakt.sdk.android.ble.connection.GattController
import com.kontakt.sdk.android.ble.connection.KontaktDeviceServiceStore
import com.kontakt.sdk.android.ble.exception.CharacteristicAbsentException
import com.kontakt.sdk.android.ble.exception.ServiceAbsentException
import com.kontakt.sdk.android.common.util.ArrayUtils
import java.util.concurrent.TimeUnit

class DiagnosticCharacteristicWriter(
    private val serviceStore: KontaktDeviceServiceStore?,
    private val gattController: GattController?,
    private val listener: DiagnosticsListener)
{
    /**
     * Bound to the main looper, so the delayed enable step runs on the main thread, and close can
     * cancel it through this handler.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Assigned only when the delayed enable step runs, and kept so close can release it.
     */
    private var characteristicEnabler: CharacteristicEnabler? = null

    companion object {
        private val TAG = DiagnosticCharacteristicWriter::class.java.simpleName
    }

    /**
     * If write throws, postDelayed is never reached, so no enable step is scheduled after a failed
     * write.
     */
    fun enableDiagnosticsByCommandByte(command: Byte) = catchingExceptions {
        write(ByteArray(1) { command })
        handler.postDelayed({ this.enableDiagnosticCharacteristic() }, TimeUnit.SECONDS.toMillis(1))
    }

    private fun write(bytes: ByteArray) {
        // With no service store nothing is written, but write returns normally, so the enable step
        // is still scheduled.
        if (serviceStore == null) return
        val characteristic = serviceStore.diagnosticNotificationsCharacteristic
        characteristic.value = bytes
        Log.d(TAG, "Sending command to notifications characteristic | " + ArrayUtils.bytesToString(characteristic.value))

        // With a null controller the value is set on the characteristic but never sent, and no
        // error is raised.
        gattController?.apply {
            if (!writeCharacteristic(characteristic, false)) {
                val msg = "Failed to write to characteristic: ${characteristic.name}"
                Log.w(TAG, msg)
                throw Exception(msg)
            }
            Log.d(TAG, "Sent command to notifications characteristic successfully ")
        }
    }

    /**
     * Needs its own catchingExceptions because it runs later from the handler, outside the try
     * block around the original call. Enabler failures are passed to listener.onError.
     */
    private fun enableDiagnosticCharacteristic() = catchingExceptions() {
        if (serviceStore == null) return@catchingExceptions
        characteristicEnabler = CharacteristicEnabler(gattController) { message -> listener.onError(message) }
        val characteristic = serviceStore.diagnosticNotificationsCharacteristic
        characteristicEnabler?.enableCharacteristic(characteristic)
    }

    /**
     * The two absent-feature exceptions are caught before the general Exception, so they reach
     * onNotSupported instead of onError.
     */
    private inline fun catchingExceptions(block: () -> Unit) {
        try {
            block()
        } catch (ex: ServiceAbsentException) {
            ex.printStackTrace()
            listener.onNotSupported()
        } catch (ex: CharacteristicAbsentException) {
            ex.printStackTrace()
            listener.onNotSupported()
        } catch (ex: Exception) {
            ex.printStackTrace()
            listener.onError(ex.message ?: "Unknown error while startup of diagnostics characteristic")
        }
    }

    fun close() {
        // A null token removes every pending callback on this handler, including a not-yet-run
        // enable step.
        handler.removeCallbacksAndMessages(null)
        characteristicEnabler?.close()
    }
}
