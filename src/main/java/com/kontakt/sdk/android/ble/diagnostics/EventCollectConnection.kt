/*
 * Tracks the device's event-collect connection flag, which it reads from frames with command byte
 * 0x02, and copies the flag into a DiagnosticsReport.
 */
package com.kontakt.sdk.android.ble.diagnostics

import android.util.Log
import com.kontakt.sdk.android.ble.diagnostics.report.DiagnosticsReport
import com.kontakt.sdk.android.common.util.ConversionUtils

class EventCollectConnection : DiagnosticProperty {
    var eventCollectConnection = false

    override val command: Byte = 0x02

    override fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator) {
        // The flag is true only for a payload equal to 0x01; any other value, including 0x00,
        // gives false.
        this.eventCollectConnection = ConversionUtils.asInt(value.payload) == 0x01
        Log.d(this::class.java.simpleName, "Set eventCollectConnection to $eventCollectConnection")
    }

    override fun modifyReport(report: DiagnosticsReport): DiagnosticsReport = report.copy(eventCollectConnection = this.eventCollectConnection)
}
