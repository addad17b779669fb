/*
 * Encodes a line segment as four one-byte coordinates, converting to and from an eight-digit hex
 * string or a four-byte array in x1, y1, x2, y2 order, so for coordinates 0 to 255 each encoder's
 * output decodes back to the same line.
 */
package com.kontakt.sdk.android.common.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class TrafficLine(
    val x1: Int,
    val y1: Int,
    val x2: Int,
    val y2: Int
) : Parcelable {
    companion object {
        @JvmStatic
        fun fromHexString(hex: String): TrafficLine {
            // Each two-character slice parses as base 16, giving 0 to 255.
            val x1 = hex.substring(0, 2).toInt(16)
            val y1 = hex.substring(2, 4).toInt(16)
            val x2 = hex.substring(4, 6).toInt(16)
            val y2 = hex.substring(6, 8).toInt(16)
            return TrafficLine(x1, y1, x2, y2)
        }

        @JvmStatic
        fun fromBytes(bs: ByteArray): TrafficLine {
            // Masking with 0xFF reads each byte as unsigned, so -1 becomes 255.
            val x1 = bs[0].toInt() and 0xFF
            val y1 = bs[1].toInt() and 0xFF
            val x2 = bs[2].toInt() and 0xFF
            val y2 = bs[3].toInt() and 0xFF
            return TrafficLine(x1, y1, x2, y2)
        }
    }

    fun toHexString(): String {
        val stringBuilder = StringBuilder()
        // %02X pads to two uppercase digits, so 10 becomes "0A".
        stringBuilder.append(String.format("%02X", x1))
        stringBuilder.append(String.format("%02X", y1))
        stringBuilder.append(String.format("%02X", x2))
        stringBuilder.append(String.format("%02X", y2))
        return stringBuilder.toString()
    }

    fun toByteArray(): ByteArray {
        return byteArrayOf(x1.toByte(), y1.toByte(), x2.toByte(), y2.toByte())
    }
}
