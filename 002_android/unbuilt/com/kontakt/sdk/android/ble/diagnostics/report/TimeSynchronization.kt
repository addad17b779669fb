/*
 * Holds a time-synchronization flag set from a notification frame, true only when the payload
 * reads as integer 1, and copies it into a DiagnosticsReport.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

import android.util.Log

import com.kontakt.sdk.android.ble.diagnostics.NotificationFrame
import com.kontakt.sdk.android.common.util.ConversionUtils

internal class TimeSynchronization : DiagnosticProperty {
    var timeSynchronization: Boolean = false

    override val command: Byte
        get() = 0x04

    override fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator) {
        timeSynchronization = ConversionUtils.asInt(value.payload) == 1
        Log.d(javaClass.simpleName, "Set timeSynchronization to $timeSynchronization")
    }

    /**
     * Returns a copy in which only the timeSynchronized field differs from the input report.
     */
    override fun modifyReport(report: DiagnosticsReport): DiagnosticsReport {
        return report.copy(timeSynchronized = timeSynchronization)
    }
}
