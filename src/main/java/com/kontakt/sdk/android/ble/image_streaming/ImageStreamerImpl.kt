/*
 * Drives one image streaming session as a chain of callbacks. startStreaming registers an
 * authorization callback and then authorizes. Success enables notifications on the data
 * characteristic, the descriptor write result triggers the mode command, and notifications then
 * feed onCharacteristicChanged. Frames are dispatched on their first byte and update three shared
 * fields, the buffer, the announced size and the box list, which START replaces and END reads
 * through finish. finish delivers a raw image with its boxes or a calibration, depending only on
 * the input chosen at construction, and failures along the chain go to the listener's onError.
 */
package com.kontakt.sdk.android.ble.image_streaming

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import com.kontakt.sdk.android.ble.connection.CharacteristicEnabler
import com.kontakt.sdk.android.ble.connection.ConnectionAuthorizationService
import com.kontakt.sdk.android.ble.connection.GattController
import com.kontakt.sdk.android.ble.connection.KontaktDeviceServiceStore
import com.kontakt.sdk.android.ble.image_streaming.event.CalibrationProgress
import com.kontakt.sdk.android.ble.image_streaming.event.RawProgress
import com.kontakt.sdk.android.ble.spec.KontaktDeviceCharacteristic
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Streams an image or a calibration. Once the connection is authorized, notifications of the data
 * characteristic are turned on and the mode is written to the command characteristic: its code,
 * followed by the existing calibration for a raw image. The device then sends frames, each
 * starting with its type: START (kind, then the size as four bytes little-endian), DATA, BOX
 * (x, y, width, height as two bytes little-endian each), END, or ERROR (a code).
 */
class ImageStreamerImpl private constructor(
    private val gattController: GattController,
    private val authorizationService: ConnectionAuthorizationService,
    private val serviceStore: KontaktDeviceServiceStore,
    private val listener: ImageStreamingListener,
    private val input: ImageStreamingInput,
) : ImageStreamer {

    /**
     * Errors from enabling notifications go straight to the listener, and close releases only this
     * enabler, not the GATT controller.
     */
    private val characteristicEnabler = CharacteristicEnabler(gattController) { listener.onError(it) }
    /**
     * These three fields hold the state of one stream and are replaced on every START frame. DATA
     * and BOX frames that come before any START go into this initial empty buffer and list, with
     * size 0.
     */
    private var buffer = ByteArrayOutputStream()
    private var size = 0
    private var boxes = mutableListOf<RecognitionBox>()

    override fun startStreaming() {
        // Registered before authorize is called, so the outcome of that call reaches this
        // callback.
        authorizationService.setAuthorizationCallback(object : ConnectionAuthorizationService.AuthorizationCallback {
            override fun onAuthorized() {
                try {
                    // Enabling notifications writes a descriptor, and the sequence continues in
                    // onDescriptorWriteSuccess or onDescriptorWriteFailure.
                    characteristicEnabler.enableCharacteristic(serviceStore.imageStreamingDataCharacteristic)
                } catch (e: Exception) {
                    // Any exception from the characteristic lookup or the enable call becomes an
                    // error, using a fallback text when it carries no message.
                    listener.onError(e.message ?: "Image streaming is not supported")
                }
            }

            override fun onError(errorMessage: String) {
                listener.onError(errorMessage)
            }
        })
        authorizationService.authorize()
    }

    override fun close() {
        characteristicEnabler.close()
    }

    override fun onDescriptorWriteSuccess(descriptor: BluetoothGattDescriptor) {
        // Runs only after notifications are on, so the frames sent in answer to this command can
        // be received.
        try {
            val command = serviceStore.imageStreamingCommandCharacteristic
            // For a raw image with a three-byte calibration the value is four bytes, 1 followed by
            // those three, while the other modes send their code alone.
            command.value = when (input) {
                is ImageStreamingInput.RawImage -> byteArrayOf(MODE_RAW) + input.existingCalibration
                ImageStreamingInput.Calibration -> byteArrayOf(MODE_CALIBRATION)
                ImageStreamingInput.Recalibration -> byteArrayOf(MODE_RECALIBRATION)
            }
            // A false return is the only write failure reported here; the outcome of the write
            // itself is not awaited.
            if (!gattController.writeCharacteristic(command, false)) {
                listener.onError("Failed to write to characteristic: ${command.name}")
            }
        } catch (e: Exception) {
            listener.onError(e.message ?: "Image streaming is not supported")
        }
    }

    override fun onDescriptorWriteFailure(descriptor: BluetoothGattDescriptor) {
        listener.onError("Error enabling descriptor for image streaming characteristic")
    }

    override fun onCharacteristicChanged(characteristic: BluetoothGattCharacteristic) {
        // Notifications from other characteristics on the same connection are ignored.
        if (characteristic.uuid != KontaktDeviceCharacteristic.IMAGE_STREAMING_DATA.uuid) {
            return
        }
        val frame = characteristic.value
        // Without this check, the wrap below would get offset 1 and length -1 and throw.
        if (frame.isEmpty()) {
            listener.onError("Empty image streaming frame")
            return
        }
        // The view starts after the type byte, so reads take payload fields in order. For example,
        // START bytes 01 00 10 27 00 00 give kind 00 and then size 0x2710, which is 10000.
        val payload = ByteBuffer.wrap(frame, 1, frame.size - 1).order(ByteOrder.LITTLE_ENDIAN)
        try {
            when (frame[0]) {
                FRAME_START -> {
                    // The kind byte is read and dropped, because which listener method finishes
                    // depends only on input.
                    payload.get()
                    size = payload.int
                    // A new START discards any partial data and boxes left from an earlier stream.
                    buffer = ByteArrayOutputStream()
                    boxes = mutableListOf()
                }
                FRAME_DATA -> {
                    // Copies from the raw frame, so the ByteBuffer position does not matter here.
                    // Progress compares bytes received so far with the announced size, for example
                    // 4000 of 10000.
                    buffer.write(frame, 1, frame.size - 1)
                    listener.onProgress(
                        if (input is ImageStreamingInput.RawImage) RawProgress(buffer.size(), size)
                        else CalibrationProgress(buffer.size(), size)
                    )
                }
                // Kotlin evaluates arguments left to right, so the four shorts fill the
                // constructor in frame order. They are signed, so 0xFFFF gives -1.
                FRAME_BOX -> boxes.add(RecognitionBox(payload.short.toInt(), payload.short.toInt(), payload.short.toInt(), payload.short.toInt()))
                FRAME_END -> finish()
                // The code byte is printed signed, so 0x80 shows as -128.
                FRAME_ERROR -> listener.onError("Device reported image streaming error ${payload.get()}")
                else -> listener.onError("Unknown image streaming frame ${frame[0]}")
            }
        } catch (e: java.nio.BufferUnderflowException) {
            // A short START may already have consumed its kind byte, but size, buffer and boxes
            // are left as they were.
            listener.onError("Image streaming frame too short")
        }
    }

    private fun finish() {
        val bytes = buffer.toByteArray()
        // A stream is delivered only when the byte count equals the START size exactly. Nothing is
        // reset on a mismatch, so a later END without a new START checks the same buffer again.
        if (bytes.size != size) {
            listener.onError("Received ${bytes.size} of $size bytes")
            return
        }
        // Calibration and Recalibration both end in onCalibration. toList copies the boxes, so BOX
        // frames arriving after END do not reach the delivered metadata.
        when (input) {
            is ImageStreamingInput.RawImage -> listener.onRawImage(bytes, ImageMetadata(boxes.toList(), input.existingCalibration))
            else -> listener.onCalibration(bytes)
        }
    }

    companion object {
        /**
         * Mode codes lead the command value, while frame codes are compared with the first byte of
         * each notification.
         */
        const val MODE_RAW: Byte = 1
        const val MODE_CALIBRATION: Byte = 2
        const val MODE_RECALIBRATION: Byte = 3
        const val FRAME_START: Byte = 1
        const val FRAME_DATA: Byte = 2
        const val FRAME_BOX: Byte = 3
        const val FRAME_END: Byte = 4
        const val FRAME_ERROR: Byte = 5

        /**
         * Streams a calibration.
         */
        @JvmStatic
        fun newInstance(
            gattController: GattController,
            authorizationService: ConnectionAuthorizationService,
            serviceStore: KontaktDeviceServiceStore,
            listener: ImageStreamingListener,
        ): ImageStreamer = newInstance(gattController, authorizationService, serviceStore, listener, ImageStreamingInput.Calibration)

        /**
         * Streams a raw image, to be read with the existing calibration.
         */
        @JvmStatic
        fun newInstance(
            gattController: GattController,
            authorizationService: ConnectionAuthorizationService,
            serviceStore: KontaktDeviceServiceStore,
            listener: ImageStreamingListener,
            existingCalibration: ByteArray,
        ): ImageStreamer = newInstance(gattController, authorizationService, serviceStore, listener, ImageStreamingInput.RawImage(existingCalibration))

        /**
         * The general factory, to which the two overloads above delegate with their chosen input.
         */
        @JvmStatic
        fun newInstance(
            gattController: GattController,
            authorizationService: ConnectionAuthorizationService,
            serviceStore: KontaktDeviceServiceStore,
            listener: ImageStreamingListener,
            input: ImageStreamingInput,
        ): ImageStreamer = ImageStreamerImpl(gattController, authorizationService, serviceStore, listener, input)
    }
}
