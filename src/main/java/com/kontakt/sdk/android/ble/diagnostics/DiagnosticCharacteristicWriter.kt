/*
 * Sends a one-byte command to a device's diagnostic notifications characteristic, then one second
 * later enables notifications on that same characteristic through a CharacteristicEnabler. The
 * write runs on the caller's thread, while the enable step is posted to a main-looper Handler, so
 * close() is needed to drop a pending enable and shut the current enabler. A missing service or
 * characteristic is reported as not supported. Any other failure is reported as an error with its
 * message or a fallback text.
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
    private val listener: DiagnosticsListener
) {
    /**
     * Bound to the main looper, so the delayed enable runs on the main thread whatever thread
     * called the writer.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var characteristicEnabler: CharacteristicEnabler? = null

    fun enableDiagnosticsByCommandByte(command: Byte) {
        try {
            val dataToSend = ByteArray(1) { command }
            write(dataToSend)
            // Reached only when write() did not throw, so a failed write never schedules the
            // enable step.
            handler.postDelayed(
                this::enableDiagnosticCharacteristic,
                TimeUnit.SECONDS.toMillis(1)
            )
        } catch (e: ServiceAbsentException) {
            e.printStackTrace()
            listener.onNotSupported()
        } catch (e: CharacteristicAbsentException) {
            e.printStackTrace()
            listener.onNotSupported()
        } catch (e: Exception) {
            e.printStackTrace()
            listener.onError(e.message ?: ERROR_MESSAGE)
        }
    }

    /**
     * Sets the bytes on the characteristic and asks the GATT controller to write them; a false
     * result becomes a thrown Exception that the caller reports through onError. With a null store
     * nothing happens, and with a null controller the value is set but not written; neither case
     * throws.
     */
    private fun write(bytes: ByteArray) {
        val serviceStore = serviceStore ?: return

        val commandsCharacteristic = serviceStore.diagnosticNotificationsCharacteristic
        commandsCharacteristic.value = bytes
        Log.d(
            TAG,
            "Sending command to notifications characteristic | " +
                    "${ArrayUtils.bytesToString(commandsCharacteristic.value)}"
        )

        gattController?.run {
            val couldWrite = writeCharacteristic(
                commandsCharacteristic,
                false
            )

            if (couldWrite) {
                Log.d(
                    TAG, "Sent command to notifications characteristic successfully "
                )
            } else {
                val errorMessage = "Failed to write to characteristic: " +
                        commandsCharacteristic.name
                Log.w(
                    TAG,
                    errorMessage
                )
                throw Exception(errorMessage)
            }
        }
    }

    private fun enableDiagnosticCharacteristic() = catchingExceptions {
        val serviceStore = serviceStore ?: return
        // A fresh enabler is made on each enable and replaces the previous one, and its errors go
        // straight to listener.onError.
        characteristicEnabler = CharacteristicEnabler(gattController, listener::onError)
        val characteristic = serviceStore.diagnosticNotificationsCharacteristic

        characteristicEnabler?.enableCharacteristic(characteristic)
    }

    // Missing service or characteristic means the device does not support diagnostics.
    private inline fun catchingExceptions(block: () -> Unit) {
        try {
            block()
        } catch (e: ServiceAbsentException) {
            e.printStackTrace()
            listener.onNotSupported()
        } catch (e: CharacteristicAbsentException) {
            e.printStackTrace()
            listener.onNotSupported()
        } catch (e: Exception) {
            e.printStackTrace()
            listener.onError(e.message ?: ERROR_MESSAGE)
        }
    }

    fun close() {
        // Removes every pending delayed enable before closing the enabler, so none fires after
        // close.
        handler.removeCallbacksAndMessages(null)
        characteristicEnabler?.close()
    }

    companion object {
        private val TAG = DiagnosticCharacteristicWriter::class.java.simpleName
        private const val ERROR_MESSAGE = "Unknown error while startup of diagnostics characteristic"
    }
}
