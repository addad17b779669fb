/*
 * A Parcelable segment from (x1, y1) to (x2, y2) that converts to and from four bytes or eight hex
 * characters, always in x1, y1, x2, y2 order.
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

    fun toHexString(): String {
        // %02X pads each coordinate to two uppercase digits, so x1=10 and y1=255 start the string
        // as "0AFF".
        val x1Hex = String.format("%02X", x1)
        val y1Hex = String.format("%02X", y1)
        val x2Hex = String.format("%02X", x2)
        val y2Hex = String.format("%02X", y2)
        return x1Hex + y1Hex + x2Hex + y2Hex
    }

    fun toByteArray(): ByteArray {
        // toByte keeps only the low eight bits, so 200 is stored as -56; fromBytes masks it back
        // to 200.
        return byteArrayOf(
            x1.toByte(), y1.toByte(), x2.toByte(), y2.toByte()
        )
    }

    companion object {

        // Each coordinate is encoded as two hex characters.
        @JvmStatic
        fun fromHexString(hex: String): TrafficLine {
            // Input shorter than eight characters makes substring throw, and any characters after
            // the eighth are ignored.
            val x1 = hex.substring(0, 2).toInt(16)
            val y1 = hex.substring(2, 4).toInt(16)
            val x2 = hex.substring(4, 6).toInt(16)
            val y2 = hex.substring(6, 8).toInt(16)
            return TrafficLine(x1, y1, x2, y2)
        }

        @JvmStatic
        fun fromBytes(bs: ByteArray): TrafficLine {
            return TrafficLine(
                x1 = bs[0].toInt() and 0xFF,
                y1 = bs[1].toInt() and 0xFF,
                x2 = bs[2].toInt() and 0xFF,
                y2 = bs[3].toInt() and 0xFF
            )
        }
    }
}
