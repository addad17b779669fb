/*
 * Slot-state reply that Jackson builds from the JSON keys mid, rid and slots.
 */
package com.kontakt.sdk.android.ble.spec

import com.fasterxml.jackson.annotation.JsonProperty

data class MonitorState(
    @JsonProperty("mid") val mid: Int,
    @JsonProperty("rid") val rid: Int,
    @JsonProperty("slots") val slots: SlotsState
)
