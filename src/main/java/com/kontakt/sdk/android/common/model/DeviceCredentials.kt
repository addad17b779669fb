package com.kontakt.sdk.android.common.model

/**
 * The password that opens a device's secure characteristics.
 */
data class DeviceCredentials(val uniqueId: String, val password: String)
