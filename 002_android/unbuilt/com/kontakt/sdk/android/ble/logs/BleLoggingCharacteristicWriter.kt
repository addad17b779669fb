/*
 * Sends CBOR-encoded commands to a device's BLE logging notifications characteristic to turn
 * logging on or off and to prolong the connection. Each command is a CBOR map of message id,
 * request id and, for logging, a level, wrapped by toBleFrame and written through the GATT
 * controller. Enabling first turns on the characteristic through a CharacteristicEnabler, then
 * posts the "on" command two seconds later on the main looper. Every public entry runs inside
 * catchingExceptions, which reports a missing service or characteristic as onNotSupported and any
 * other failure as onError. close() cancels a pending delayed write and releases the enabler.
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
import com.kontakt.sdk.android.common.util.ConversionUtils
import java.util.concurrent.TimeUnit

private const val ENABLE_LOG_MESSAGE_ID = 514
private const val PROLONG_MESSAGE_ID = 769
private const val ENABLE_LOG_REQUEST_ID = 32768
private const val PROLONG_REQUEST_ID = 33511
private const val ENABLE_LOG_LVL_ON = 0 // switched level to ON for enable logging
private const val ENABLE_LOG_LVL_OFF = 255 // switched level to OFF for disable logging
private const val MESSAGE_ID_PARAM = "mid"
private const val REQUEST_ID_PARAM = "rid"
private const val LEVEL_ID_PARAM = "lvl"

// Frame layout: marker byte 1, payload length as 2 bytes (reversed order), payload
private fun ByteArray.toBleFrame(): ByteArray {
    // Example: a 10-byte CBOR payload gives a 13-byte frame, made of the marker, the two length
    // bytes and then the 10 payload bytes.
    return byteArrayOf(1) + ConversionUtils.to2ByteArray(size).reversed() + this
}

class BleLoggingCharacteristicWriter(
    private val serviceStore: KontaktDeviceServiceStore?,
    private val gattController: GattController?,
    private val listener: BleLogsListener
) {

    companion object {
        private val TAG = BleLoggingCharacteristicWriter::class.java.simpleName
    }

    private val handler = Handler(Looper.getMainLooper())

    /**
     * A new one is created on each enable call, and close() releases only the current one.
     */
    private var characteristicEnabler: CharacteristicEnabler? = null

    fun enableBleLoggingByCommandByte() {
        catchingExceptions {
            // This call has its own catchingExceptions, so a failure here is reported to the
            // listener but does not stop the delayed write below from being scheduled.
            enableBleLoggingCharacteristic()

            val enableBleAction = Runnable {
                // The Runnable runs after the outer try block has returned, so it needs its own
                // exception handling to reach the listener.
                catchingExceptions {
                    val cborRequest = createEnableLogCborRequest()
                    write(cborRequest.toBleFrame())
                }
            }

            // The delay is 2000 ms, and close() removes this callback if it has not run yet.
            handler.postDelayed(enableBleAction, TimeUnit.SECONDS.toMillis(2))
        }
    }

    fun disableBleLoggingByCommandByte() {
        catchingExceptions {
            // Uses the same message and request ids as the enable command and differs only in
            // level.
            val cborRequest = CborMap.createFromJavaObject(
                mapOf(
                    MESSAGE_ID_PARAM to ENABLE_LOG_MESSAGE_ID,
                    REQUEST_ID_PARAM to ENABLE_LOG_REQUEST_ID,
                    LEVEL_ID_PARAM to ENABLE_LOG_LVL_OFF
                )
            ).toCborByteArray()

            write(cborRequest.toBleFrame())
        }
    }

    fun prolongConnection() {
        catchingExceptions {
            val cborRequest = CborMap.createFromJavaObject(
                mapOf(
                    MESSAGE_ID_PARAM to PROLONG_MESSAGE_ID,
                    REQUEST_ID_PARAM to PROLONG_REQUEST_ID
                )
            ).toCborByteArray()

            write(cborRequest.toBleFrame())
        }
    }

    private fun createEnableLogCborRequest(): ByteArray {
        return CborMap.createFromJavaObject(
            mapOf(
                MESSAGE_ID_PARAM to ENABLE_LOG_MESSAGE_ID,
                REQUEST_ID_PARAM to ENABLE_LOG_REQUEST_ID,
                LEVEL_ID_PARAM to ENABLE_LOG_LVL_ON
            )
        ).toCborByteArray()
    }

    private fun write(bytes: ByteArray) {
        // With no service store the command is dropped silently, and the listener is not called.
        if (serviceStore == null) return
        val characteristic = serviceStore.getBleLoggingNotificationsCharacteristic()
            .apply {
                // The value is set before writing, so the bytes logged below are the ones sent.
                this.value = bytes
            }

        Log.d(
            TAG,
            "Sending command to notifications characteristic | ${ArrayUtils.bytesToString(characteristic.value)}"
        )
        // With no GATT controller nothing is written and no error is raised.
        gattController?.run {
            if (writeCharacteristic(characteristic, false)) {
                Log.d(TAG, "Sent command to notifications characteristic successfully ")
            } else {
                val errorMessage = "Failed to write to characteristic: ${characteristic.name}"
                Log.w(TAG, errorMessage)
                // The caller's catchingExceptions catches this exception and passes it to
                // listener.onError.
                throw Exception(errorMessage)
            }
        }
    }

    private fun enableBleLoggingCharacteristic() {
        catchingExceptions {
            if (serviceStore == null) return@catchingExceptions
            characteristicEnabler =
                CharacteristicEnabler(gattController) { listener.onError(it) }

            val characteristic = serviceStore.getBleLoggingNotificationsCharacteristic()
            characteristicEnabler?.enableCharacteristic(characteristic)
        }
    }

    private inline fun catchingExceptions(action: () -> Unit) {
        try {
            action()
        } catch (e: ServiceAbsentException) {
            Log.e(TAG, e.localizedMessage)
            listener.onNotSupported()
        } catch (e: CharacteristicAbsentException) {
            Log.e(TAG, e.localizedMessage)
            listener.onNotSupported()
        } catch (e: Exception) {
            e.printStackTrace()
            listener.onError(
                e.message ?: "Unknown error while startup of ble logging characteristic"
            )
        }
    }

    fun close() {
        // Passing null removes every pending callback and message on this handler, including a
        // scheduled enable write.
        handler.removeCallbacksAndMessages(null)
        characteristicEnabler?.close()
    }
}
