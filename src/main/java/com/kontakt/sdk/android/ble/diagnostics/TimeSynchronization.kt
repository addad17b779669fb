/*
 * Reads the time-synchronization flag from a command-4 diagnostic frame and copies it into a
 * DiagnosticsReport.
 */
package com.kontakt.sdk.android.ble.diagnostics

import android.util.Log

import com.kontakt.sdk.android.ble.diagnostics.report.DiagnosticsReport
import com.kontakt.sdk.android.common.util.ConversionUtils.asInt

class TimeSynchronization : DiagnosticProperty {

    /**
     * Stays false until setValue runs, so an earlier report shows it unsynchronized.
     */
    var timeSynchronization: Boolean = false

    override val command: Byte = 4

    override fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator) {
        // True only when asInt of the whole payload is exactly 1.
        this.timeSynchronization = asInt(value.payload) == 1
        Log.d(
            TimeSynchronization::class.java.simpleName,
            "Set timeSynchronization to $timeSynchronization"
        )
    }

    override fun modifyReport(report: DiagnosticsReport): DiagnosticsReport {
        return report.copy(timeSynchronized = this.timeSynchronization)
    }
}
