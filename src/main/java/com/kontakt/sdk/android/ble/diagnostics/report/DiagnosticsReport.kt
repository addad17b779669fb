/*
 * Immutable snapshot of a device's connectivity and provisioning state, returned by the property
 * iterator in DiagnosticsImpl. Every field has a default, so a report can be built from partial
 * data.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

data class DiagnosticsReport(
        val apiConnection: Boolean = false,
        val eventCollectConnection: Boolean = false,
        val ipAddress: String = "0.0.0.0",
        val timeSynchronized: Boolean = false,
        val connectedToWifi: Boolean = false,
        val connectedToFallbackNetwork: Boolean = false,
        val mainNetworkVisible: Boolean = false,
        val mainNetworkRssi: Int = 0,
        val fallbackNetworkVisible: Boolean = false,
        val fallbackNetworkRssi: Int = 0,
        val provisioningDone: Boolean = false)
