/*
 * Immutable snapshot of device diagnostics in which each field stays null until a diagnostic
 * property fills it in through copy.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

/**
 * Every field defaults to null, so isReportComplete returns false until all eleven are set.
 */
data class DiagnosticsReport(
    val apiConnection: Boolean? = null,
    val eventCollectConnection: Boolean? = null,
    val ipAddress: String? = null,
    val timeSynchronized: Boolean? = null,
    val connectedToWifi: Boolean? = null,
    val connectedToFallbackNetwork: Boolean? = null,
    val mainNetworkVisible: Boolean? = null,
    val mainNetworkRssi: Int? = null,
    val fallbackNetworkVisible: Boolean? = null,
    val fallbackNetworkRssi: Int? = null,
    val provisioningDone: Boolean? = null
)
