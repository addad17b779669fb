/*
 * Sends KioCC requests over a BLE characteristic and reassembles the notification chunks that come
 * back into whole packets for a listener. executeCommand stores the request, builds the writer
 * once and, on first use, enables notifications; the request is then written either right away or
 * from onDescriptorWriteSuccess. Incoming chunks arrive through onCharacteristicChanged, and
 * processData splits or joins them using buffer and leftToRead, which persist between callbacks,
 * before parseCbor hands each payload on. setKioCCListener should be called before the first
 * executeCommand, because the writer copies the listener when it is created.
 */
package com.kontakt.sdk.android.ble.kiocc

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.os.Handler
import android.os.Looper
import com.kontakt.sdk.android.ble.connection.ChangeCharacteristicListener
import com.kontakt.sdk.android.ble.connection.CharacteristicEnabler
import com.kontakt.sdk.android.ble.connection.GattController
import com.kontakt.sdk.android.ble.connection.KontaktDeviceServiceStore
import com.kontakt.sdk.android.ble.connection.WriteDescriptorListener
import com.kontakt.sdk.android.ble.logs.KioCCCharacteristicWriter
import com.kontakt.sdk.android.common.log.Logger
import com.kontakt.sdk.android.common.util.ArrayUtils
import com.kontakt.sdk.android.common.util.ConversionUtils

/**
 * Manages the connection and communication with a KioCC device over BLE.
 *
 * This class handles writing requests to the KioCC characteristic, parsing incoming data, enabling
 * notifications, and notifying listeners about data reception or errors. It also deals with chunked
 * data transfer.
 *
 * @property gattController The [GattController] used for low-level GATT operations.
 * @property serviceStore The [KontaktDeviceServiceStore] providing access to the KioCC characteristic.
 */
internal class KioCCConnection(
    private val gattController: GattController,
    private val serviceStore: KontaktDeviceServiceStore,
) : ChangeCharacteristicListener, WriteDescriptorListener {

    /**
     * Accumulates incoming byte data chunks, especially when data is received in multiple parts.
     */
    private var buffer = ByteArray(0)

    /**
     * Stores the number of bytes remaining to be read for a CBOR packet.
     */
    private var leftToRead = 0

    /**
     * Listener for KioCC-specific events like successful data retrieval or errors.
     */
    private var listener: KioCCListener? = null

    /**
     * The current [KioCCRequest] being processed or last executed.
     */
    private var request: KioCCRequest? = null

    /**
     * Handles the actual writing of data to the KioCC characteristic.
     * Instantiated lazily when the first command is executed.
     */
    private var writer: KioCCCharacteristicWriter? = null

    /**
     * Flag indicating whether the KioCC characteristic has been successfully enabled for notifications.
     */
    var isCharacteristicEnabled = false
        private set

    /**
     * Handler on the main looper, used for the timeout callback.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Runnable notifying the listener of a communication timeout. It is removed whenever data is received.
     */
    @Suppress("MagicNumber")
    private val timeoutRunnable = Runnable { listener?.onError("Timeout") }

    /**
     * Utility responsible for enabling notifications on the KioCC characteristic.
     */
    private val characteristicEnabler = CharacteristicEnabler(gattController) {
        // Errors from enabling notifications go straight to the current listener, if one is set.
        listener?.onError(it)
    }

    /**
     * Executes a KioCC command by writing the request bytes to the KioCC characteristic.
     * If the characteristic is not yet enabled, it first initiates the enabling process.
     *
     * @param request The [KioCCRequest] containing the command to be sent.
     */
    fun executeCommand(request: KioCCRequest) {
        // Stored before anything else so that onDescriptorWriteSuccess can send it once
        // notifications are enabled.
        this.request = request
        if (writer == null) {
            // Reused for all later commands until close clears it.
            writer = KioCCCharacteristicWriter(
                serviceStore = serviceStore,
                gattController = gattController,
                listener = listener,
            )
        }
        val characteristic = serviceStore.getKioCCCharacteristic()
        // Without a characteristic the request is not sent, and only the listener is told.
        if (characteristic == null) {
            listener?.onError("No characteristic")
        } else if (!isCharacteristicEnabled) {
            // The request is not written here; it goes out from onDescriptorWriteSuccess after the
            // descriptor write succeeds.
            characteristicEnabler.enableCharacteristic(characteristic)
        } else {
            writer?.write(request.bytes)
        }
        if (characteristic != null) {
            handler.removeCallbacks(timeoutRunnable)
            handler.postDelayed(timeoutRunnable, TIMEOUT_MILLIS)
        }
    }

    /**
     * Sets the listener for KioCC-specific events.
     * @param listener The [KioCCListener] to set.
     */
    fun setKioCCListener(listener: KioCCListener) {
        this.listener = listener
    }

    /**
     * Closes the connection and releases associated resources.
     */
    fun close() {
        // Closes the GATT link first, then the writer and the enabler; clearing writer makes the
        // next executeCommand build a fresh one.
        gattController.close()
        handler.removeCallbacks(timeoutRunnable)
        writer?.close()
        characteristicEnabler.close()
        writer = null
    }

    /**
     * Called when a characteristic's value changes.
     * This is the primary callback for receiving data from the KioCC characteristic.
     * It removes the timeout callback (as data has been received) and processes the incoming data.
     *
     * @param characteristic The [BluetoothGattCharacteristic] whose value changed.
     */
    override fun onCharacteristicChanged(characteristic: BluetoothGattCharacteristic) {
        // Cancels any pending timeout callback, since a response chunk has arrived.
        handler.removeCallbacks(timeoutRunnable)
        processData(characteristic.value)
    }

    /**
     * Called when a descriptor write operation is successful.
     * It marks the characteristic as enabled and executes any pending [request]. This should only be hit once,
     * here we'd not enable the descriptor for each request
     *
     * @param descriptor The [BluetoothGattDescriptor] that was successfully written.
     */
    override fun onDescriptorWriteSuccess(descriptor: BluetoothGattDescriptor?) {
        // Every successful descriptor write sends the most recently stored request, so a repeated
        // success would write it a second time.
        isCharacteristicEnabled = true
        request?.let { writer?.write(it.bytes) }
    }

    /**
     * Called when a descriptor write operation fails.
     * It notifies the listener of an error, as this is crucial for enabling notifications.
     *
     * @param descriptor The [BluetoothGattDescriptor] whose write failed.
     */
    override fun onDescriptorWriteFailure(descriptor: BluetoothGattDescriptor?) {
        listener?.onError("Error enabling descriptor for diagnostic characteristic")
    }

    /**
     * Processes incoming byte data from the KioCC characteristic.
     * This method handles the logic for parsing data that might arrive in multiple chunks or as a single packet.
     * It identifies the start of a CBOR message, reads its declared length, and passes the complete
     * payload to [parseCbor].
     *
     * It maintains an internal [buffer] and [leftToRead] count to manage partial data.
     *
     * @param bytes The chunk of [ByteArray] received from the characteristic.
     */
    @Suppress("NestedBlockDepth")
    private fun processData(bytes: ByteArray) {
        Logger.d("Bytes: ${ArrayUtils.bytesToString(bytes)}")
        // Works on a copy that shrinks as packets are consumed, and the loop runs until that copy
        // is empty.
        var miniBuffer = bytes.clone()

        while (miniBuffer.isNotEmpty()) {
            // A packet starts with a type byte of 1 followed by a two-byte payload length, so the
            // payload begins at offset 3; this is the same layout KioCCRequest builds for outgoing
            // requests.
            val payloadType = ConversionUtils.asInt(miniBuffer[0])
            // A new packet is only recognised when nothing is pending; while leftToRead is above
            // zero, a chunk starting with 1 is treated as a continuation.
            if (payloadType == 1 && leftToRead == 0) {
                val packetLength = ConversionUtils.asInt(ConversionUtils.extractSubdata(miniBuffer, 1, 2))
                // Example: a 10-byte chunk declaring length 7 is exactly one packet and is parsed
                // at once; declaring 5 parses 5 bytes and loops on the 2 left; declaring 20 stores
                // the chunk and leaves 13 to read.
                if (packetLength == miniBuffer.size - 3) {
                    parseCbor(ConversionUtils.extractSubdata(miniBuffer, 3, packetLength))
                    buffer = ByteArray(0)
                    miniBuffer = ByteArray(0)
                    continue
                }
                if (packetLength < miniBuffer.size - 3) {
                    parseCbor(ConversionUtils.extractSubdata(miniBuffer, 3, packetLength))
                    // The bytes after this packet may hold another packet, so the loop continues
                    // on them.
                    miniBuffer = ConversionUtils.extractSubdata(
                        miniBuffer,
                        packetLength + 3,
                        miniBuffer.size - (packetLength + 3),
                    ) ?: ByteArray(0)
                } else {
                    // The whole chunk is kept, including its three header bytes, which is why
                    // later parsing skips to offset 3 in buffer.
                    buffer += miniBuffer
                    leftToRead = packetLength - (miniBuffer.size - 3)
                    Logger.d("Left to read: $leftToRead")
                    Logger.d("Main buffer: ${ArrayUtils.bytesToString(buffer)}")
                    miniBuffer = ByteArray(0)
                }
            } else if (buffer.isNotEmpty() && leftToRead > 0) {
                // Continuing the example, a 13-byte follow-up chunk completes the packet, while an
                // 8-byte one leaves 5 still to read.
                if (miniBuffer.size < leftToRead) {
                    buffer += miniBuffer
                    leftToRead -= miniBuffer.size
                    miniBuffer = ByteArray(0)
                } else if (miniBuffer.size == leftToRead) {
                    buffer += miniBuffer
                    // buffer now holds the header plus the full payload, so everything after the
                    // three header bytes is the payload.
                    parseCbor(ConversionUtils.extractSubdata(buffer, 3, buffer.size - 3)!!)
                    miniBuffer = ByteArray(0)
                    buffer = ByteArray(0)
                    leftToRead = 0
                } else {
                    // Only the missing bytes are appended; the length is re-read from the stored
                    // header, and the rest of the chunk loops as a possible new packet.
                    buffer += ConversionUtils.extractSubdata(miniBuffer, 0, leftToRead) ?: ByteArray(0)
                    val packetLength = ConversionUtils.asInt(ConversionUtils.extractSubdata(buffer, 1, 2))
                    parseCbor(ConversionUtils.extractSubdata(buffer, 3, packetLength))
                    miniBuffer = ConversionUtils.extractSubdata(
                        miniBuffer,
                        leftToRead,
                        miniBuffer.size - leftToRead,
                    ) ?: ByteArray(0)
                    buffer = ByteArray(0)
                    leftToRead = 0
                }
            } else {
                // A chunk that neither starts a packet nor continues one discards any partial data
                // along with the rest of the chunk.
                buffer = ByteArray(0)
                leftToRead = 0
                miniBuffer = ByteArray(0)
            }
        }
    }

    /**
     * Parses a complete CBOR [data] packet.
     * If the data is successfully parsed, it notifies the [listener] via
     * [KioCCListener.onDataRetrieved]. If an error occurs during processing,
     * it logs the error and resets the internal buffers.
     *
     * @param data The [ByteArray] representing a complete CBOR message payload to parse.
     */
    private fun parseCbor(data: ByteArray) {
        try {
            // An empty payload, such as one with a declared length of zero, is not passed to the
            // listener.
            if (data.isEmpty()) return
            Logger.d("data to parse: ${ArrayUtils.bytesToString(data)}")

            listener?.onDataRetrieved(data)
        } catch (e: Exception) {
            Logger.e("Error processing CBOR data: ${e.message}")
            // An exception thrown by the listener, such as an answer it cannot decode, is caught
            // here, reported, and also drops any partly collected packet.
            listener?.onError("Error processing CBOR data: ${e.message}")
            buffer = ByteArray(0)
            leftToRead = 0
        }
    }
}
