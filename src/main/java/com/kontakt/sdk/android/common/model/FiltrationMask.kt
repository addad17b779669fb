package com.kontakt.sdk.android.common.model

object FiltrationMask {

    /**
     * Set containing all packet types
     */
    val allPackets: Set<FiltrationItem> = setOf(FiltrationItem.KONTAKT_FRAME, FiltrationItem.IBEACON, FiltrationItem.EDDYSTONE, FiltrationItem.MAC_DEVICES)

    /**
     * Code representing packet types accepted in the scan result
     * @return packet types to be accepted in the scan result
     */
    fun valueOf(filtrationItems: Set<FiltrationItem>): Int = filtrationItems.fold(0) { acc, filtrationItem -> acc + filtrationItem.value }

    /**
     * All packet types enabled
     */
    fun fullMask() : Int = valueOf(allPackets)
}
