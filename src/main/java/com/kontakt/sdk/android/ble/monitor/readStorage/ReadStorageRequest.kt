/*
 * Builds the storage read request as a KioCCRequest, packing its four fields into a property map
 * keyed by the constants below and adding a fixed message id.
 */
package com.kontakt.sdk.android.ble.monitor.readStorage

import com.kontakt.sdk.android.ble.kiocc.KioCCRequest

/**
 * These are the keys used in properties.
 */
internal const val READ_FROM_PARAM = "read_from"
internal const val READ_TO_PARAM = "read_to"
internal const val TOKEN_PARAM = "token"
internal const val MAX_SIZE_PARAM = "max_size"

/**
 * Represent request to get [StorageResponse].
 *
 * @param readFrom the beginning of the requested storage area.
 * @param readTo the last byte of the requested storage area.
 * @param token token returned by previous invocation of the procedure to continue reading storage.
 * @param maxSize maximum response fragment size.
 */
data class ReadStorageRequest(
    val readFrom: Long,
    val readTo: Long,
    val token: Long,
    val maxSize: Long,
) : KioCCRequest {
    override val mid: Int = 0x0702
    /**
     * The map is built once from the fields at construction, and copy() builds a new one.
     */
    override val properties: Map<String, Long> = mapOf(
        READ_FROM_PARAM to readFrom,
        READ_TO_PARAM to readTo,
        TOKEN_PARAM to token,
        MAX_SIZE_PARAM to maxSize,
    )
}
