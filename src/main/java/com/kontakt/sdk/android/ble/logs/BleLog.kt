package com.kontakt.sdk.android.ble.logs

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Single log entry received from the BLE device, decoded from CBOR.
 */
data class BleLog(
    @JsonProperty("mid") val mid: Int,
    @JsonProperty("rid") val rid: Int,
    @JsonProperty("lvl") val level: Int?,
    @JsonProperty("stamp") val stamp: Long,
    @JsonProperty("msg") val log: String?
)
