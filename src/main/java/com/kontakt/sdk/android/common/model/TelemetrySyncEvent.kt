/*
 * Holds one event: a device address, its rssi and a data string.
 */
package com.kontakt.sdk.android.common.model

data class TelemetrySyncEvent(
    val deviceAddress: String,
    val rssi: Int,
    val data: String
)
