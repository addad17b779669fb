/*
 * Authorization modes for visible networks; fromInt maps wire values 0 to 7, in declaration order,
 * to the modes OPEN through WPA2_WPA3_PSK.
 */
package com.kontakt.sdk.android.ble.diagnostics.networks

enum class VisibleNetworkAuthorizationMode {
    OPEN,
    WEP,
    WPA_PSK,
    WPA2_PSK,
    WPA_WPA2_PSK,
    WPA2_ENTERPRISE,
    WPA3_PSK,
    WPA2_WPA3_PSK,
    UNKNOWN
    ;

    companion object {
        /**
         * Any value outside 0..7, negatives included, falls back to UNKNOWN instead of throwing.
         */
        fun fromInt(typeInt: Int): VisibleNetworkAuthorizationMode {
            return when (typeInt) {
                0 -> OPEN
                1 -> WEP
                2 -> WPA_PSK
                3 -> WPA2_PSK
                4 -> WPA_WPA2_PSK
                5 -> WPA2_ENTERPRISE
                6 -> WPA3_PSK
                7 -> WPA2_WPA3_PSK
                else -> UNKNOWN
            }
        }
    }
}
