package com.kontakt.sdk.android.common.model

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * A device's clock value in Unix seconds (UTC). On the device's time characteristic it is four
 * bytes, little-endian.
 */
data class Time(val unixTimestamp: Long) {

    fun toBleValue(): ByteArray =
        ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(unixTimestamp.toInt()).array()

    companion object {
        /**
         * The current time plus the delay, to make up for the time a write takes to reach the device.
         */
        @JvmStatic
        fun getCurrentUTCDelayedBy(delayMillis: Int) = Time((System.currentTimeMillis() + delayMillis) / 1000)

        /**
         * @throws java.nio.BufferUnderflowException when the value is shorter than four bytes
         */
        @JvmStatic
        fun fromBleValue(value: ByteArray) =
            Time(ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).int.toLong() and 0xFFFFFFFFL)
    }
}
