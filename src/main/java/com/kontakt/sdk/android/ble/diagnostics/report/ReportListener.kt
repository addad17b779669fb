/*
 * Receives finished reports and flow status events, on top of the DiagnosticsListener callbacks.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

import com.kontakt.sdk.android.ble.diagnostics.DiagnosticsListener

interface ReportListener : DiagnosticsListener {
    fun onDiagnosticsReport(report: DiagnosticsReport)
    fun onEvent(status: DiagnosticsFlowStatus)
}
