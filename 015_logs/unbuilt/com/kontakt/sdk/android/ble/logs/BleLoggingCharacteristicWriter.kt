/*
 * Builds and sends the CBOR commands that switch device logging on, switch it off and keep it
 * alive. Each command is framed with toBleFrame and written to the logging notifications
 * characteristic. Enabling first turns on notifications through a CharacteristicEnabler, then
 * posts the enable command on the main looper two seconds later; close removes that pending post.
 * Every public entry point runs inside catchingExceptions. An absent service or characteristic
 * reaches the listener as onNotSupported, and other failures reach it as onError instead of
 * escaping to the caller.
 */
package com.kontakt.sdk.android.ble.logs

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.iot.cbor.CborMap
import com.kontakt.sdk.android.ble.connection.CharacteristicEnabler
import com.kontakt.sdk.android.ble.connection.GattController
import com.kontakt.sdk.android.ble.connection.KontaktDeviceServiceStore
import com.kontakt.sdk.android.ble.exception.CharacteristicAbsentException
import com.kontakt.sdk.android.ble.exception.ServiceAbsentException
import com.kontakt.sdk.android.common.util.ArrayUtils
import java.util.concurrent.TimeUnit

class BleLoggingCharacteristicWriter(private val serviceStore: KontaktDeviceServiceStore?,
                                     private val gattController: GattController?,
                                     private val listener: BleLogsListener) {

    companion object {
        private val TAG = BleLoggingCharacteristicWriter::class.java.simpleName
    }

    private var characteristicEnabler: CharacteristicEnabler? = null
    private val handler = Handler(Looper.getMainLooper())

    fun enableBleLoggingByCommandByte() {
        catchingExceptions {
            enableBleLoggingCharacteristic()
            // enableBleLoggingCharacteristic handles its own errors, so the delayed enable command
            // is posted even if enabling notifications failed.
            val enableBleAction = Runnable { catchingExceptions { write(createEnableLogCborRequest().toBleFrame()) } }
            handler.postDelayed(enableBleAction, TimeUnit.SECONDS.toMillis(2))
        }
    }

    /**
     * Uses the same message and request ids as the enable command; only the lvl value differs.
     */
    fun disableBleLoggingByCommandByte() = catchingExceptions {
        val request = mapOf(
                MESSAGE_ID_PARAM to ENABLE_LOG_MESSAGE_ID,
                REQUEST_ID_PARAM to ENABLE_LOG_REQUEST_ID,
                LEVEL_ID_PARAM to ENABLE_LOG_LVL_OFF
        )

        write(CborMap.createFromJavaObject(request).toCborByteArray().toBleFrame())
    }

    /**
     * Called from the timer thread every PROLONG_INTERVAL; this command carries no level field.
     */
    fun prolongConnection() = catchingExceptions {
        val request = mapOf(
                MESSAGE_ID_PARAM to PROLONG_MESSAGE_ID,
                REQUEST_ID_PARAM to PROLONG_REQUEST_ID
        )

        write(CborMap.createFromJavaObject(request).toCborByteArray().toBleFrame())
    }

    private fun createEnableLogCborRequest(): ByteArray {
        val request = mapOf(
                MESSAGE_ID_PARAM to ENABLE_LOG_MESSAGE_ID,
                REQUEST_ID_PARAM to ENABLE_LOG_REQUEST_ID,
                LEVEL_ID_PARAM to ENABLE_LOG_LVL_ON
        )

        return CborMap.createFromJavaObject(request).toCborByteArray()
    }

    private fun write(bytes: ByteArray) {
        // Without a service store nothing is written. Without a GATT controller the value is set
        // but never sent.
        val serviceStore = serviceStore ?: return
        val characteristic = serviceStore.bleLoggingNotificationsCharacteristic
        characteristic.value = bytes
        Log.d(TAG, "Sending command to notifications characteristic | " + ArrayUtils.bytesToString(characteristic.value))
        gattController?.let { gatt ->
            if (!gatt.writeCharacteristic(characteristic, false)) {
                val msg = "Failed to write to characteristic: " + characteristic.name
                Log.w(TAG, msg)
                throw Exception(msg)
            } else {
                Log.d(TAG, """Sent command to notifications characteristic successfully """)
            }
        }

    }

    private fun enableBleLoggingCharacteristic() = catchingExceptions {
        val serviceStore = serviceStore ?: return@catchingExceptions
        characteristicEnabler = CharacteristicEnabler(
                gattController = gattController,
                errorAction = { error -> listener.onError(error) })

        characteristicEnabler?.enableCharacteristic(
                characteristic = serviceStore.bleLoggingNotificationsCharacteristic)
    }

    /**
     * The two absence exceptions are caught before the general Exception, so they map to
     * onNotSupported rather than onError.
     */
    private fun catchingExceptions(block: () -> Unit) {
        try {
            block.invoke()
        } catch (e: ServiceAbsentException) {
            Log.e(TAG, e.localizedMessage)
            listener.onNotSupported()
        } catch (e: CharacteristicAbsentException) {
            Log.e(TAG, e.localizedMessage)
            listener.onNotSupported()
        } catch (e: Exception) {
            e.printStackTrace()
            listener.onError(
                    e.message ?: "Unknown error while startup of ble logging characteristic")
        }
    }

    fun close() {
        // Drops the pending delayed enable command so that it cannot be written after closing.
        handler.removeCallbacksAndMessages(null)
        characteristicEnabler?.close()
    }
}
