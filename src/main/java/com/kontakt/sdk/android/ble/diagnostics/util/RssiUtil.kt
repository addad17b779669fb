package com.kontakt.sdk.android.ble.diagnostics.util

import com.kontakt.sdk.android.common.util.ConversionUtils

/**
 * Reads RSSI bytes of diagnostic frames.
 */
object RssiUtil {

    /**
     * The byte as a negative dBm value, so 0xC4 gives -60; 0 stays 0, as a network that is not
     * visible is reported with 0.
     */
    @JvmStatic
    fun getIntRssi(rssi: Byte): Int = if (rssi.toInt() == 0) 0 else ConversionUtils.asInt(rssi) - 256
}
