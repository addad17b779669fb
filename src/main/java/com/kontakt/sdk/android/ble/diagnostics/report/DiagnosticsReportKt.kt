/*
 * Adds a completeness check to DiagnosticsReport, reachable from Java as a static method of
 * DiagnosticsReportKt.
 */
@file:JvmName("DiagnosticsReportKt")

package com.kontakt.sdk.android.ble.diagnostics.report

/**
 * Returns true only when all eleven fields are non-null; a false or 0 value still counts as
 * present.
 */
fun DiagnosticsReport.isReportComplete(): Boolean {
    return !(this.apiConnection == null ||
            this.eventCollectConnection == null ||
            this.ipAddress == null ||
            this.timeSynchronized == null ||
            this.connectedToWifi == null ||
            this.connectedToFallbackNetwork == null ||
            this.mainNetworkVisible == null ||
            this.mainNetworkRssi == null ||
            this.fallbackNetworkVisible == null ||
            this.fallbackNetworkRssi == null ||
            this.provisioningDone == null)
}
