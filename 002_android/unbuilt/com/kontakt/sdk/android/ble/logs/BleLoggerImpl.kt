/*
 * Streams log messages from a device over a BLE characteristic. Start enables logging through a
 * characteristic writer and schedules a repeating prolong command; stop reverses this and closes
 * the writer and GATT controller. Incoming notifications are split into packets made of a type
 * byte, two length bytes and a CBOR body. A packet may span several notifications, so buffer and
 * leftToRead carry the unfinished one between calls. Each complete body goes to parseCbor, which
 * forwards only log-type maps to the listener.
 */
package com.kontakt.sdk.android.ble.logs

import android.annotation.TargetApi
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.os.Build.VERSION_CODES
import android.util.Log

import com.google.iot.cbor.CborMap
import com.kontakt.sdk.android.ble.connection.GattController
import com.kontakt.sdk.android.ble.connection.KontaktDeviceServiceStore
import com.kontakt.sdk.android.common.log.Logger
import com.kontakt.sdk.android.common.util.ArrayUtils
import com.kontakt.sdk.android.common.util.ConversionUtils

import java.util.Date
import java.util.Timer
import java.util.TimerTask

private const val TAG = "BleLogger"
/**
 * The interval is in milliseconds: the first prolong command goes out 15 seconds after start, then
 * one follows every 15 seconds.
 */
private const val PROLONG_INTERVAL = 15000L
private const val BLE_LOG_STAMP = "stamp"
private const val BLE_LOG_MESSAGE = "msg"
private const val BLE_MID = "mid"
private const val BLE_MID_LOG_TYPE = 0x201

@TargetApi(VERSION_CODES.JELLY_BEAN_MR2)
class BleLoggerImpl(
        private val listener: BleLogsListener,
        private val gattController: GattController?,
        private val serviceStore: KontaktDeviceServiceStore?
) : BleLogger {

    private val timer: Timer = Timer()
    /**
     * Holds a packet begun in an earlier notification, with its header included; it is empty when
     * nothing is pending.
     */
    private var buffer: ByteArray = ByteArray(0)
    /**
     * Counts the bytes of the pending packet's body that are still missing from buffer.
     */
    private var leftToRead = 0

    /**
     * The writer is created in start, so calling stop first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bleLoggingCharacteristicWriter: BleLoggingCharacteristicWriter

    override fun start() {
        bleLoggingCharacteristicWriter = BleLoggingCharacteristicWriter(serviceStore, gattController, listener)

        listener.onEvent(BleLoggingStatus.EnablingBleLogging)
        bleLoggingCharacteristicWriter.enableBleLoggingByCommandByte()
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                Logger.d("BleLogger: Sending ble log prolong command")
                bleLoggingCharacteristicWriter.prolongConnection()
            }
        }, PROLONG_INTERVAL, PROLONG_INTERVAL)
    }

    override fun stop() {
        // A cancelled Timer cannot be rescheduled, so this instance cannot be started again after
        // stop.
        timer.cancel()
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
        val bytes = characteristic.value
        Log.d(TAG, "Bytes: ${ArrayUtils.bytesToString(bytes)}")

        // Working copy of the unconsumed part of this notification; each branch below either
        // shrinks it or empties it, which ends the loop.
        var miniBuffer = bytes.clone()

        while (miniBuffer.isNotEmpty()) {
            val payloadType = ConversionUtils.asInt(miniBuffer[0])
            if (payloadType == 1) { //It is a CBOR array
                // The body length comes from bytes 1 and 2; the header takes 3 bytes, hence the
                // size minus 3 comparisons below.
                val packetLength = ConversionUtils.asInt(ConversionUtils.extractSubdata(miniBuffer, 1, 2))
                if (packetLength == miniBuffer.size - 3) { //Complete packet from the beginning to the end
                    parseCbor(ConversionUtils.extractSubdata(miniBuffer, 3, packetLength))
                    buffer = ByteArray(0)
                    miniBuffer = ByteArray(0)
                } else if (packetLength < miniBuffer.size - 3) { //More than 1 packet
                    parseCbor(ConversionUtils.extractSubdata(miniBuffer, 3, packetLength))
                    miniBuffer = ConversionUtils.extractSubdata(miniBuffer, packetLength + 3, miniBuffer.size - (packetLength + 3))
                            ?: ByteArray(0)
                } else { //Not complete packet, replacing any unfinished one in main buffer
                    // Example: a 10-byte chunk announcing 20 body bytes leaves leftToRead at 20 -
                    // 7 = 13.
                    buffer = miniBuffer
                    leftToRead = packetLength - (miniBuffer.size - 3)
                    Log.d(TAG, "Left to read: $leftToRead")
                    Log.d(TAG, "Main buffer: ${ArrayUtils.bytesToString(buffer)}")
                    miniBuffer = ByteArray(0)
                }
            } else if (buffer.isEmpty() || leftToRead <= 0) {
                buffer = ByteArray(0)
                leftToRead = 0
                miniBuffer = ByteArray(0)
            } else { //Second part of previous cbor array
                if (miniBuffer.size < leftToRead) {
                    buffer += miniBuffer
                    leftToRead -= miniBuffer.size
                    miniBuffer = ByteArray(0)
                } else if (miniBuffer.size == leftToRead) {
                    buffer += miniBuffer
                    // Continuing the example, a 13-byte chunk completes buffer at 23 bytes, and
                    // the 20 body bytes after the header are parsed.
                    parseCbor(ConversionUtils.extractSubdata(buffer, 3, buffer.size - 3))
                    miniBuffer = ByteArray(0)
                    buffer = ByteArray(0)
                    leftToRead = 0
                } else {
                    // The chunk holds the end of the pending packet and more; only leftToRead
                    // bytes complete it, and the remainder goes round the loop again, so it must
                    // start with its own header.
                    buffer += ConversionUtils.extractSubdata(miniBuffer, 0, leftToRead) ?: ByteArray(0)
                    val packetLength = ConversionUtils.asInt(ConversionUtils.extractSubdata(buffer, 1, 2))
                    parseCbor(ConversionUtils.extractSubdata(buffer, 3, packetLength))
                    miniBuffer = ConversionUtils.extractSubdata(miniBuffer, leftToRead, miniBuffer.size - leftToRead)
                            ?: ByteArray(0)
                    buffer = ByteArray(0)
                    leftToRead = 0
                }
            }
        }
    }

    private fun parseCbor(data: ByteArray) {
        if (data.isEmpty()) return
        Log.d(TAG, "data to parse: ${ArrayUtils.bytesToString(data)}")
        val map = CborMap.createFromCborByteArray(data)
        // A mid value that is not numeric makes toInt throw NumberFormatException.
        val mid = map.get(BLE_MID)?.toString()?.toInt()
        Log.d(TAG, "cbor map: $map")

        if (mid != null && mid == BLE_MID_LOG_TYPE) { //If it equals to 513, then it's a log message
            // The stamp is divided by 1000 to get the milliseconds that Date expects.
            val date = Date(map.get(BLE_LOG_STAMP).toString().toLong() / 1000)
            val log = map.get(BLE_LOG_MESSAGE).toString()
            listener.onBleLog(BleLog(date, log))
            // A parsed log also discards any partial packet still held in buffer.
            buffer = ByteArray(0)
        }
    }
}
