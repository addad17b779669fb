/*
 * Turns the diagnostic notification with command 2 into a flag and copies it into the report's
 * eventCollectConnection field.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

import android.util.Log
import com.kontakt.sdk.android.ble.diagnostics.NotificationFrame
import com.kontakt.sdk.android.common.util.ConversionUtils

class EventCollectConnection : DiagnosticProperty {

    var eventCollectConnection = false

    override fun getCommand(): Byte {
        return 2
    }

    override fun setValue(
        value: NotificationFrame,
        iterator: DiagnosticPropertyIterator
    ) {
        // Only a payload whose integer value is exactly 1 counts as connected; any other value
        // gives false.
        this.eventCollectConnection = ConversionUtils.asInt(value.payload) == 1
        Log.d(
            EventCollectConnection::class.java.simpleName,
            "Set eventCollectConnection to $eventCollectConnection"
        )
    }

    override fun modifyReport(
        report: DiagnosticsReport,
    ): DiagnosticsReport {
        // If setValue never ran, this writes the default false rather than leaving the field null.
        return report.copy(
            eventCollectConnection = eventCollectConnection
        )
    }
}
