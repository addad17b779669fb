/*
 * Streaming event reporting raw data progress as bytes so far against buffer size.
 */
package com.kontakt.sdk.android.ble.image_streaming.event

data class RawProgress(
    val bytesSoFar: Int,
    val bufferSize: Int
) : StreamingEvent()
