/*
 * Packet types for scan filtering; each value is a distinct bit flag.
 */
package com.kontakt.sdk.android.common.model

enum class FiltrationItem(val value: Int) {
    KONTAKT_FRAME(1),
    IBEACON(2),
    EDDYSTONE(4),
    MAC_DEVICES(8)
}
