/*
 * Contract for one diagnostic value: its command byte, how a notification frame sets it, and how
 * it is merged into a report.
 */
package com.kontakt.sdk.android.ble.diagnostics

import com.kontakt.sdk.android.ble.diagnostics.report.DiagnosticsReport

interface DiagnosticProperty {
    val command: Byte
    fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator)
    fun modifyReport(report: DiagnosticsReport): DiagnosticsReport
}
