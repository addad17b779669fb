package com.kontakt.sdk.android.ble.spec

/**
 * Error state reported in a telemetry frame.
 */
enum class TelemetryError {
    FIRMWARE,
    HARDWARE,
}
