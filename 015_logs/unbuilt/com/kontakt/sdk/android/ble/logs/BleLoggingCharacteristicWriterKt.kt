@file:JvmName("BleLoggingCharacteristicWriterKt")

package com.kontakt.sdk.android.ble.logs

import com.kontakt.sdk.android.common.util.ConversionUtils

/**
 * Command ids and levels placed in the CBOR requests under the keys below.
 */
internal const val ENABLE_LOG_MESSAGE_ID = 0x0202
internal const val PROLONG_MESSAGE_ID = 0x0301
internal const val ENABLE_LOG_REQUEST_ID = 0x8000
internal const val PROLONG_REQUEST_ID = 0x82E7
internal const val ENABLE_LOG_LVL_ON = 0
internal const val ENABLE_LOG_LVL_OFF = 0xFF

internal const val MESSAGE_ID_PARAM = "mid"
internal const val REQUEST_ID_PARAM = "rid"
internal const val LEVEL_ID_PARAM = "lvl"

/**
 * 0 | 1 byte - identifier of the packet type
 * 1-2 | 2 bytes - short integer - length of the data part of the packet
 * 3.. | data part of the packet
 **/
internal fun ByteArray.toBleFrame(): ByteArray {
    val packetType = byteArrayOf(1)
    // The two length bytes are reversed from to2ByteArray's order, e.g. size 300 as 0x012C is sent
    // as 2C 01.
    val length = ConversionUtils.to2ByteArray(this.size).reversed().toByteArray()
    return packetType + length + this
}
