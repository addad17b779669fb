/*
 * Groups probe slots under their string keys; slots missing from the decoded data default to null.
 */
package com.kontakt.sdk.android.ble.spec

import com.fasterxml.jackson.annotation.JsonProperty

data class SlotsState(
    @JsonProperty("0") val temperatureProbe0: SlotState? = null,
    @JsonProperty("0h") val humidityProbe0: SlotState? = null,
    @JsonProperty("1") val temperatureProbe1: SlotState? = null,
    @JsonProperty("2") val temperatureProbe2: SlotState? = null,
)
