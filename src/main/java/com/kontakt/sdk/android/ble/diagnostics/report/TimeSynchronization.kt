/*
 * Diagnostic property for the time synchronization flag: setValue reads the payload as an integer
 * and treats exactly 1 as true, and modifyReport returns a report copy carrying the stored value.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

import com.kontakt.sdk.android.ble.diagnostics.NotificationFrame
import com.kontakt.sdk.android.common.log.Logger
import com.kontakt.sdk.android.common.util.ConversionUtils

internal class TimeSynchronization : DiagnosticProperty {

    override val command: Byte = 0x04

    var timeSynchronization = false

    override fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator) {
        timeSynchronization = ConversionUtils.asInt(value.payload) == 1
        Logger.d("Set timeSynchronization to $timeSynchronization")
    }

    override fun modifyReport(report: DiagnosticsReport): DiagnosticsReport {
        return report.copy(timeSynchronized = timeSynchronization)
    }
}
