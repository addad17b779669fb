/*
 * Defines KioCC requests as a message id plus properties, encoded as a one-byte start marker, a
 * two-byte length and a CBOR map.
 */
package com.kontakt.sdk.android.ble.kiocc

import com.kontakt.sdk.android.common.util.ConversionUtils

/**
 * The base interface for KioCC commands.
 */
internal interface KioCCRequest {

    /**
     * Encodes the request into a ByteArray for transmission.
     */
    val bytes: ByteArray
        get() {
            // Properties are added last, so a property named mid or rid replaces the generated
            // value; each read of bytes draws a new random rid.
            val dataMap = (
                mapOf(
                    MESSAGE_ID_PARAM to mid,
                    REQUEST_ID_PARAM to RANDOM_ID_RANGE.random(),
                ) + properties
                ).toMutableMap()

            val cborBytes = requestObjectMapper.writeValueAsBytes(dataMap)
            val headerBytes = byteArrayOf(START_BYTE) + ConversionUtils.to2ByteArray(cborBytes.size).reversed()

            return headerBytes + cborBytes
        }

    /**
     * The ID that identifies the request.
     */
    val mid: Int

    /**
     * The request properties as key-value pairs.
     */
    val properties: Map<String, Any>
        get() = mapOf()
}
