package com.kontakt.sdk.android.ble.spec

/**
 * Telemetry the cloud decrypted from a device's encrypted frame.
 */
data class Telemetry(
    val uniqueId: String?,
    val batteryLevel: Int?,
    val temperature: Int?,
)
