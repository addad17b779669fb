/*
 * Runs a BLE log session and rebuilds log entries from the device's notifications. start turns
 * logging on through a BleLoggingCharacteristicWriter and schedules a prolong command every
 * PROLONG_INTERVAL. stop cancels that schedule, sends the disable command and closes the writer
 * and the GATT connection. onCharacteristicChanged collects frame payloads, using buffer and
 * leftToRead to join a type-1 frame that is split over several notifications. parseCbor turns each
 * complete payload into a BleLog for the listener.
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
class BleLoggerImpl(
        private val listener: BleLogsListener,
        private val gattController: GattController?,
        private val serviceStore: KontaktDeviceServiceStore?
) : BleLogger {

    /**
     * Single timer for the prolong task. Once stop cancels it, it takes no new tasks, so start
     * cannot run again on this instance.
     */
    private val timer: Timer = Timer()
    private lateinit var bleLoggingCharacteristicWriter: BleLoggingCharacteristicWriter
    /**
     * Partial payload of a frame still being assembled; empty means no frame is in progress.
     */
    private var buffer: ByteArray = ByteArray(0)
    private var leftToRead: Int = 0

    override fun start() {
        bleLoggingCharacteristicWriter = BleLoggingCharacteristicWriter(serviceStore, gattController, listener)

        listener.onEvent(BleLoggingStatus.EnablingBleLogging)
        bleLoggingCharacteristicWriter.enableBleLoggingByCommandByte()

        // The first prolong goes out at once, then one every 15 s, each on the timer thread rather
        // than the main looper.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                Logger.d("BleLogger: Sending ble log prolong command")
                bleLoggingCharacteristicWriter.prolongConnection()
            }
        }, 0L, PROLONG_INTERVAL)
    }

    override fun stop() {
        timer.cancel()
        // A fresh writer is made here, so stop does not depend on start having set the lateinit
        // field.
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
        val fullData = characteristic.value
        if (fullData == null || fullData.isEmpty()) {
            Log.d(TAG, "Corrupted data, something went wrong!")
            return
        }
        val packetType = ConversionUtils.asInt(fullData[0])
        if (packetType == 1) {
            if (fullData.size < 3) {
                Log.d(TAG, "Corrupted data, something went wrong!")
                return
            }
            val dataLength = ConversionUtils.asInt(ConversionUtils.extractSubdata(fullData, 1, 2))
            val available = fullData.size - 3
            // Example: a declared length of 50 in a 20-byte notification leaves 17 bytes here and
            // leftToRead at 33. Two more 20-byte chunks add 20 and then 13 bytes, and the second
            // one completes the frame.
            val packetData = ConversionUtils.extractSubdata(fullData, 3, dataLength.coerceIn(0, available))
            if (dataLength > available) {
                leftToRead = dataLength - available
                buffer = packetData
            } else {
                buffer = byteArrayOf()
                parseCbor(packetData)
            }
        } else {
            // Chunks that are not type 1 count only as continuations of a frame in progress;
            // without one they are dropped.
            if (buffer.isNotEmpty()) {
                // Takes at most leftToRead bytes; any extra bytes in this chunk are dropped and
                // parsing happens once the frame is complete.
                val chunkSize = leftToRead.coerceIn(0, fullData.size)
                buffer += ConversionUtils.extractSubdata(fullData, 0, chunkSize)
                leftToRead -= chunkSize
                if (leftToRead == 0) {
                    parseCbor(buffer)
                    buffer = byteArrayOf()
                }
            } else {
                Log.d(TAG, "Corrupted data, something went wrong!")
            }
        }
    }

    private fun parseCbor(data: ByteArray) {
        if (data.isEmpty()) return
        try {
            val bleLog = CborMap.createFromCborByteArray(data)
            Log.d(TAG + "Data","cbor map: $bleLog")
            // The stamp is read as microseconds and divided into the milliseconds Date expects, so
            // 5_000_000 becomes 5_000 ms.
            val stamp = Date(bleLog.get(BLE_LOG_STAMP).toString().toLong() / 1000)
            val log = bleLog.get(BLE_LOG_MESSAGE).toString()
            listener.onBleLog(BleLog(stamp, log))
        } catch (e: Exception) {
            Log.w(TAG, "Failed to parse ble log data", e)
            listener.onError("Failed to parse ble log data")
        }
        // Runs after both success and failure, so a bad payload never carries over into the next
        // frame.
        buffer = byteArrayOf()
    }
}
