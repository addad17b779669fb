/*
 * Contract for one diagnostic value: matched by command byte, updated from a frame, then folded
 * into a report.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

import com.kontakt.sdk.android.ble.diagnostics.NotificationFrame

sealed interface DiagnosticProperty {
    val command: Byte

    fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator)

    fun modifyReport(report: DiagnosticsReport): DiagnosticsReport
}
