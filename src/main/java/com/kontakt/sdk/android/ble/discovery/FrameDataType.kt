package com.kontakt.sdk.android.ble.discovery

/**
 * Advertising data types, by their Bluetooth assigned numbers.
 */
enum class FrameDataType(val identifier: Int) {
    SCAN_RESPONSE_SERVICE_DATA(0x16),
}
