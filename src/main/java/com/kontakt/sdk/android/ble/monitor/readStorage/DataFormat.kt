package com.kontakt.sdk.android.ble.monitor.readStorage

/**
 * Represents a list of data format.
 *
 * Each element of list indicates what [ElementId] of data is included in
 * stored message and what type of [EncodingId].
 */
data class DataFormat(
    val elementId: ElementId,
    val encodingId: EncodingId,
)
