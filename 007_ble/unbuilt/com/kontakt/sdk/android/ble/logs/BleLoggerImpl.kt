/*
 * Receives log notifications from a device characteristic, rebuilds frames that span several
 * notifications, decodes each finished frame as a CBOR map and hands the listener a timestamped
 * BleLog. start has the writer enable logging and then sends a prolong command every 15 seconds on
 * a timer thread. stop cancels that timer, disables logging and closes both the writer and the
 * GATT controller. The descriptor-write callbacks report Enabled or an error. The buffer and
 * leftToRead fields carry a partly received frame from one onCharacteristicChanged call to the
 * next.
 */
package com.kontakt.sdk.android.ble.logs

import android.annotation.TargetApi
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.os.Build
import android.util.Log
import com.google.iot.cbor.CborMap
import com.kontakt.sdk.android.ble.connection.GattController
import com.kontakt.sdk.android.ble.connection.KontaktDeviceServiceStore
import com.kontakt.sdk.android.common.log.Logger
import com.kontakt.sdk.android.common.util.ConversionUtils
import java.util.Date
import java.util.Timer
import java.util.TimerTask

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
internal class BleLoggerImpl(private val listener: BleLogsListener,
                             private val gattController: GattController?,
                             private val serviceStore: KontaktDeviceServiceStore?) : BleLogger {

    /**
     * A cancelled java.util.Timer cannot schedule again, so calling start after stop on the same
     * instance throws IllegalStateException.
     */
    private val timer = Timer()
    /**
     * While it is non-empty, a frame is in progress and the next notification that does not start
     * a frame is treated as a continuation.
     */
    private var buffer: ByteArray = byteArrayOf()
    private var leftToRead = 0
    /**
     * start must assign this before the timer task runs; stop replaces it with a fresh writer
     * before it disables logging.
     */
    private lateinit var bleLoggingCharacteristicWriter: BleLoggingCharacteristicWriter

    override fun start() {
        bleLoggingCharacteristicWriter = BleLoggingCharacteristicWriter(serviceStore, gattController, listener)
        listener.onEvent(BleLoggingStatus.EnablingBleLogging)
        bleLoggingCharacteristicWriter.enableBleLoggingByCommandByte()
        // Keeps the connection alive while logging is active
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                Logger.d("BleLogger: Sending ble log prolong command")
                bleLoggingCharacteristicWriter.prolongConnection()
            }
        }, 15000, 15000)
    }

    override fun stop() {
        timer.cancel()
        bleLoggingCharacteristicWriter = BleLoggingCharacteristicWriter(serviceStore, gattController, listener)
        listener.onEvent(BleLoggingStatus.DisablingBleLogging)
        bleLoggingCharacteristicWriter.disableBleLoggingByCommandByte()
        listener.onEvent(BleLoggingStatus.Disabled)
        bleLoggingCharacteristicWriter.close()
        gattController?.close()
    }

    override fun onDescriptorWriteSuccess(descriptor: BluetoothGattDescriptor) {
        Log.d(TAG, "Enabled ble logging characteristics correctly")
        listener.onEvent(BleLoggingStatus.Enabled)
    }

    override fun onDescriptorWriteFailure(descriptor: BluetoothGattDescriptor) {
        listener.onError("Error enabling descriptor for ble logging characteristic")
    }

    override fun onCharacteristicChanged(characteristic: BluetoothGattCharacteristic) {
        val value = characteristic.value
        // Byte 0 tells a frame's first notification (value 1) from a continuation.
        val payloadType = ConversionUtils.asInt(value[0])
        if (payloadType == FIRST_PART_OF_PAYLOAD) {
            // Bytes 1 and 2 give the frame's payload length; the payload starts at byte 3.
            val packetLength = ConversionUtils.asInt(ConversionUtils.extractSubdata(value, 1, 2))
            val payloadPart = ConversionUtils.extractSubdata(value, 3, minOf(packetLength, value.size - 3))
            // Example: a 20-byte notification that declares length 40 stores 17 payload bytes and
            // sets leftToRead to 23. A 20-byte continuation then lowers it to 3, and the next one
            // takes only 3 bytes.
            if (packetLength > value.size - 3) {
                leftToRead = packetLength - (value.size - 3)
                buffer = payloadPart
            } else {
                buffer = byteArrayOf()
                parseCbor(payloadPart)
            }
        } else if (buffer.isNotEmpty()) {
            // The frame is parsed once its continuations have brought all of its bytes.
            val chunk = ConversionUtils.extractSubdata(value, 0, minOf(leftToRead, value.size))
            buffer += chunk
            leftToRead -= chunk.size
            if (leftToRead == 0) {
                parseCbor(buffer)
                buffer = byteArrayOf()
            }
        } else {
            // A continuation that arrives with no frame in progress is dropped.
            Log.d(TAG, "Corrupted data, something went wrong!")
        }
    }

    private fun parseCbor(data: ByteArray) {
        // A declared length of 0 gives an empty payload, which is skipped here rather than
        // decoded.
        if (data.isEmpty()) return
        val cborMap = CborMap.createFromCborByteArray(data)
        Log.d("BleLogData", "cbor map: $cborMap")
        // The "stamp" value is read through its string form and divided by 1000 before it is used
        // as the Date's milliseconds.
        val date = Date(cborMap["stamp"].toString().toLong() / 1000)
        val logMessage = cborMap["msg"].toString()
        listener.onBleLog(BleLog(date, logMessage))
        buffer = byteArrayOf()
    }

    companion object {
        private const val TAG = "BleLogger"
        private const val FIRST_PART_OF_PAYLOAD = 1
    }
}
