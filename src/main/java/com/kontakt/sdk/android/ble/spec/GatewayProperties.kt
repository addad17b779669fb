package com.kontakt.sdk.android.ble.spec

/**
 * Kontakt beacon gateway properties
 */
enum class GatewayProperties(
    val mask: Int
) {
    WIFI(0x1),      //0b0000 0000 0001
    IP(0x2),        //0b0000 0000 0010
    NTP(0x4),       //0b0000 0000 0100
    PROVISIONED(0x8),//0b0000 0000 1000
    DM_CONN(0x10),   //0b0000 0001 0000
    DATA_CONN(0x20), //0b0000 0010 0000
    FALLBACK(0x40),  //0b0000 0100 0000
    OTA(0x80),       //0b0000 1000 0000
    ERROR(0x100),    //0b0001 0000 0000
    BUSY(0x200);     //0b0010 0000 0000

    /**
     * Each flag is one bit, so fromBitmask returns every set flag in declaration order; unknown
     * bits are ignored and 0 yields an empty list.
     */
    companion object {
        @JvmStatic
        fun fromBitmask(bitmask: Int): List<GatewayProperties> = entries
            .filter { (bitmask and it.mask) != 0 }
    }
}
