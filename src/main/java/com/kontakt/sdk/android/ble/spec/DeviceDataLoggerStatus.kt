package com.kontakt.sdk.android.ble.spec

/**
 * State of the device's data logger; UNAVAILABLE when the frame does not report it.
 */
enum class DeviceDataLoggerStatus {
    ENABLED,
    DISABLED,
    UNAVAILABLE,
}
