/*
 * Streams log entries from a BLE device. start builds the characteristic writer, asks it to enable
 * logging and schedules a keep-alive command on a timer. stop sends the disable command and closes
 * the writer and the GATT controller. Each characteristic notification goes to
 * onCharacteristicChanged, which splits the bytes into frames made of a 0x01 byte, a two-byte
 * length and CBOR data, and joins frames split across notifications using buffer and leftToRead.
 * Each finished payload goes to parseCbor, which passes entries with mid 0x201 to the listener.
 * start has to run before stop, because only start creates the writer.
 */
package com.kontakt.sdk.android.ble.logs

import android.annotation.TargetApi
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.os.Build
import android.util.Log
import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborParseException
import com.kontakt.sdk.android.ble.connection.GattController
import com.kontakt.sdk.android.ble.connection.KontaktDeviceServiceStore
import com.kontakt.sdk.android.common.log.Logger
import com.kontakt.sdk.android.common.util.ArrayUtils
import com.kontakt.sdk.android.common.util.ConversionUtils.asInt
import com.kontakt.sdk.android.common.util.ConversionUtils.extractSubdata
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class BleLoggerImpl(
    private val listener: BleLogsListener,
    private val gattController: GattController?,
    private val serviceStore: KontaktDeviceServiceStore?
) : BleLogger {

    /**
     * Assigned only in start, so stop or the timer task throws
     * UninitializedPropertyAccessException if it runs before start.
     */
    private lateinit var bleLoggingCharacteristicWriter: BleLoggingCharacteristicWriter
    /**
     * stop cancels this Timer, and a cancelled java.util.Timer rejects new tasks, so calling start
     * again on the same instance throws IllegalStateException.
     */
    private val timer: Timer = Timer()
    /**
     * Holds an unfinished frame with its 3-byte header, while leftToRead counts the payload bytes
     * still missing. Both reset to empty and 0 when a frame completes or the stream cannot be
     * followed.
     */
    private var buffer = ByteArray(0)
    private var leftToRead = 0

    override fun start() {
        bleLoggingCharacteristicWriter = BleLoggingCharacteristicWriter(
            serviceStore,
            gattController,
            listener
        )

        listener.onEvent(BleLoggingStatus.EnablingBleLogging)
        bleLoggingCharacteristicWriter.enableBleLoggingByCommandByte()

        // The first keep-alive runs 15 seconds after start and then every 15 seconds on the
        // timer's own thread, until stop.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                Logger.d("BleLogger: Sending ble log prolong command")
                bleLoggingCharacteristicWriter.prolongConnection()
            }
        }, TimeUnit.SECONDS.toMillis(15), TimeUnit.SECONDS.toMillis(15))
    }

    override fun stop() {
        timer.cancel()
        listener.onEvent(BleLoggingStatus.DisablingBleLogging)
        // The Disabled event is sent right after the disable command is issued, not after the
        // device confirms it.
        bleLoggingCharacteristicWriter.disableBleLoggingByCommandByte()
        listener.onEvent(BleLoggingStatus.Disabled)
        bleLoggingCharacteristicWriter.close()
        gattController?.close()
    }

    override fun onDescriptorWriteSuccess(descriptor: BluetoothGattDescriptor) {
        Log.d("BleLogger", "Enabled ble logging characteristics correctly")
        // The Enabled status is reported here, when the descriptor write succeeds, not in start.
        listener.onEvent(BleLoggingStatus.Enabled)
    }

    override fun onDescriptorWriteFailure(descriptor: BluetoothGattDescriptor) {
        listener.onError("Error enabling descriptor for ble logging characteristic")
    }


    override fun onCharacteristicChanged(characteristic: BluetoothGattCharacteristic) {
        val bytes = characteristic.value

        Log.d("BleLogger", "Bytes: ${ArrayUtils.bytesToString(bytes)}")

        var miniBuffer = bytes.copyOf()

        // Each branch either shortens miniBuffer or empties it, so the loop ends once every chunk
        // has been used.
        while (miniBuffer.isNotEmpty()) {
            val payloadType = asInt(miniBuffer[0])
            // struct is 0x01 / length (2 bytes) / cbor_data
            if (payloadType == 1) {
                // A header needs 3 bytes. A shorter chunk throws away the notification and any
                // pending frame.
                if (miniBuffer.size < 3) {
                    buffer = ByteArray(0)
                    leftToRead = 0
                    miniBuffer = ByteArray(0)
                    continue
                }
                val packetLength = asInt(extractSubdata(miniBuffer, 1, 2)!!)

                // For example, with a length of 5 an 8-byte chunk is exact, a 12-byte chunk parses
                // 5 bytes and loops over the last 4, and a 6-byte chunk is buffered with
                // leftToRead = 2.
                if (packetLength == miniBuffer.size - 3){
                    // we can parse immediately
                    val cborBytes = extractSubdata(miniBuffer, 3, packetLength)!!
                    parseCbor(cborBytes)
                    buffer = ByteArray(0)
                    miniBuffer = ByteArray(0)

                } else if (packetLength < miniBuffer.size - 3){
                    val cborBytes = extractSubdata(miniBuffer, 3, packetLength)!!
                    parseCbor(cborBytes)
                    miniBuffer = extractSubdata(miniBuffer, packetLength + 3, miniBuffer.size -(packetLength + 3)) ?: ByteArray(0)

                } else {
                    // The frame header is kept in buffer with the partial payload, so the
                    // reassembled frame can later be reparsed from index 3. A new frame replaces
                    // any unfinished one.
                    buffer = miniBuffer
                    leftToRead = packetLength - (miniBuffer.size - 3)

                    Log.d("BleLogger", "Left to read: $leftToRead")
                    Log.d("BleLogger", "Main buffer: ${ArrayUtils.bytesToString(buffer)}")

                    miniBuffer = ByteArray(0)
                }
            } else {
                // Bytes that do not start with 0x01 count as continuation bytes. If no frame is
                // pending they are dropped along with the rest of the notification.
                if (buffer.isEmpty() || leftToRead <= 0) {
                    buffer = ByteArray(0)
                    leftToRead = 0
                    miniBuffer = ByteArray(0)

                } else {

                    if (miniBuffer.size < leftToRead) {
                        buffer += miniBuffer
                        leftToRead -= miniBuffer.size
                        miniBuffer = ByteArray(0)

                    } else if (miniBuffer.size == leftToRead) {
                        buffer += miniBuffer
                        // As in the other parse calls, the 3-byte header is stripped.
                        parseCbor(extractSubdata(buffer, 3, buffer.size - 3)!!)

                        miniBuffer = ByteArray(0)
                        buffer = ByteArray(0)
                        leftToRead = 0

                    } else {
                        // For example, with leftToRead 2 and a 6-byte chunk, the first 2 bytes
                        // complete the frame and the other 4 go through the loop again as a new
                        // chunk.
                        val data = extractSubdata(miniBuffer, 0, leftToRead)
                        buffer += data ?: ByteArray(0)
                        // The length is read again from the header stored in buffer, because
                        // miniBuffer no longer starts with it.
                        val packetLength = asInt(extractSubdata(buffer, 1, 2)!!)
                        val cborBytes = extractSubdata(buffer, 3, packetLength)!!
                        parseCbor(cborBytes)
                        miniBuffer =
                        extractSubdata(miniBuffer, leftToRead, miniBuffer.size - leftToRead) ?: ByteArray(0)
                        buffer = ByteArray(0)
                        leftToRead = 0
                    }
                }
            }
        }
    }

    private fun parseCbor(data: ByteArray) {
        if (data.isEmpty())
            return

        Log.d("BleLogger", "data to parse: ${ArrayUtils.bytesToString(data)}")
        val map = try {
            CborMap.createFromCborByteArray(data)
        } catch (e: CborParseException) {
            Log.w("BleLogger", "Could not parse cbor data", e)
            return
        }
        // mid is compared using its string form, so a value that does not print as a decimal
        // integer gives null and the entry is ignored.
        val mid = map["mid"]?.toString()?.toIntOrNull()

        Log.d("BleLogger", "cbor map: $map")

        if (mid != null && mid == 0x201) {
            val stamp = map["stamp"]?.toString()?.toLongOrNull()
            if (stamp == null) {
                Log.w("BleLogger", "Missing or invalid stamp in ble log")
                return
            }
            // Date takes milliseconds, so the stamp is divided by 1000; a stamp of 1500000 becomes
            // 1500 ms after the epoch.
            val date = Date(stamp / 1000)
            val msg = map["msg"].toString()
            listener.onBleLog(BleLog(date, msg))
            // This also clears the reassembly buffer shared with onCharacteristicChanged, while
            // leftToRead stays as it is.
            buffer = ByteArray(0)
        }
    }

}
