package com.kontakt.sdk.android.ble.image_streaming

/**
 * Where the device recognized something in an image, in pixels from the top left corner.
 */
data class RecognitionBox(val x: Int, val y: Int, val width: Int, val height: Int)
