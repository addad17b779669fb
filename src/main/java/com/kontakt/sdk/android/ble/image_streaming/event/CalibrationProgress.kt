/*
 * Streaming event reporting calibration progress as bytes so far against buffer size.
 */
package com.kontakt.sdk.android.ble.image_streaming.event

data class CalibrationProgress(
    val bytesSoFar: Int,
    val bufferSize: Int
) : StreamingEvent()
