package com.kontakt.sdk.android.ble.image_streaming

import com.kontakt.sdk.android.ble.image_streaming.event.StreamingEvent

/**
 * Receives what an image streaming session delivers.
 */
interface ImageStreamingListener {

    /**
     * Bytes received so far, as [com.kontakt.sdk.android.ble.image_streaming.event.RawProgress] or
     * [com.kontakt.sdk.android.ble.image_streaming.event.CalibrationProgress].
     */
    fun onProgress(event: StreamingEvent)

    fun onRawImage(image: ByteArray, metadata: ImageMetadata)

    fun onCalibration(calibration: ByteArray)

    fun onError(message: String)
}
