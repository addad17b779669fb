package com.kontakt.sdk.android.ble.image_streaming

import com.kontakt.sdk.android.ble.connection.ChangeCharacteristicListener
import com.kontakt.sdk.android.ble.connection.WriteDescriptorListener

/**
 * Streams an image or a calibration from the device.
 */
interface ImageStreamer : ChangeCharacteristicListener, WriteDescriptorListener {

    fun startStreaming()

    fun close()
}
