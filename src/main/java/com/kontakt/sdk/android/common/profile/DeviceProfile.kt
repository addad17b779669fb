package com.kontakt.sdk.android.common.profile

/**
 * Advertising profiles a device may broadcast.
 */
enum class DeviceProfile {
    IBEACON,
    EDDYSTONE,
    KONTAKT_SECURE,
}
