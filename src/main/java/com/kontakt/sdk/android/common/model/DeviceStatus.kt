package com.kontakt.sdk.android.common.model

/**
 * Represents status of the device.
 */
data class DeviceStatus(
    val uniqueId: String,
    val timestamp: String,
    val type: DeviceStatusType,
    val message: String
)
