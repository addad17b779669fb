/*
 * Parses a raw notification value whose first byte is the payload length and second byte the
 * command byte, followed by the payload.
 */
package com.kontakt.sdk.android.ble.diagnostics

import com.kontakt.sdk.android.common.util.ConversionUtils

class NotificationFrame(val length: Int, val commandByte: Byte, val payload: ByteArray) {

    companion object {
        private const val HEADER_SIZE = 2

        fun fromRawBytes(value: ByteArray): NotificationFrame {
            require(value.size >= HEADER_SIZE) { "Notification frame too short: ${value.size} bytes" }
            val length = ConversionUtils.asInt(value[0])
            // The declared length must fit after the two header bytes; for example, a 6-byte value
            // allows a length of up to 4, and anything larger throws IllegalArgumentException.
            require(length <= value.size - HEADER_SIZE) {
                "Notification frame length $length exceeds available data: ${value.size} bytes"
            }
            val commandByte = value[1]
            val payload = ConversionUtils.extractSubdata(value, HEADER_SIZE, length)

            return NotificationFrame(length, commandByte, payload)
        }
    }

}
