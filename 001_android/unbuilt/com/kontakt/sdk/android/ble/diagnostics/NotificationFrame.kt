package com.kontakt.sdk.android.ble.diagnostics

import com.kontakt.sdk.android.common.util.ConversionUtils.asInt
import com.kontakt.sdk.android.common.util.ConversionUtils.extractSubdata

class NotificationFrame(
    val length: Int,
    val commandByte: Byte,
    val payload: ByteArray
) {

    companion object {
        /**
         * Raw layout: byte 0 is the length, byte 1 is the command, and the payload starts at index
         * 2. The length byte is passed to extractSubdata as its count. A frame shorter than its
         * header or its length is rejected with IllegalArgumentException.
         */
        fun fromRawBytes(value: ByteArray): NotificationFrame {
            require(value.size >= 2 && asInt(value[0]) <= value.size - 2) { "Malformed notification frame" }
            return NotificationFrame(
                asInt(value[0]),
                value[1],
                extractSubdata(value, 2, asInt(value[0]))
            )
        }
    }
}
