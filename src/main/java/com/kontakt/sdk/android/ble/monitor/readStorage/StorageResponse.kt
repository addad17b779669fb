/*
 * Carries one storage-read reply that Jackson builds from JSON, mapping each snake_case key to its
 * field; data_format and data are nullable.
 */
package com.kontakt.sdk.android.ble.monitor.readStorage

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The generated equals compares both ByteArray fields by reference, not by content.
 */
data class StorageResponse(
    @JsonProperty("mid")
    val mid: Int,

    @JsonProperty("to")
    val to: Long,

    @JsonProperty("token")
    val token: Long,

    @JsonProperty("desc_version")
    val descVersion: Int,

    @JsonProperty("data_format")
    val dataFormat: ByteArray?,

    @JsonProperty("data")
    val data: ByteArray?,

    @JsonProperty("read_from")
    val readFrom: Long,

    @JsonProperty("read_to")
    val readTo: Long,

    @JsonProperty("read_token")
    val readToken: Long,

    @JsonProperty("rc")
    val rc: Long
)
