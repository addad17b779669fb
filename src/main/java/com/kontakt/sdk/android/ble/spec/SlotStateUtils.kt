/*
 * Decodes CBOR monitor data and fetches temperature slots by string key.
 */
@file:JvmName("SlotStateUtils")

package com.kontakt.sdk.android.ble.spec

import com.kontakt.sdk.android.ble.cbor.cborMapper

/**
 * Converts CBOR-encoded data to [MonitorState] object.
 */
internal fun ByteArray.toMonitorState(): MonitorState {
    return cborMapper.readValue(this, MonitorState::class.java)
}

internal fun MonitorState.getSlotByIndex(index: String): SlotState? {
    // Only keys 0, 1 and 2 resolve; the humidity slot 0h and any other key return null.
    return when (index) {
        "0" -> slots.temperatureProbe0
        "1" -> slots.temperatureProbe1
        "2" -> slots.temperatureProbe2
        else -> null
    }
}
