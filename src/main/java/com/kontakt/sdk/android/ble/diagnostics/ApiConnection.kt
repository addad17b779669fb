/*
 * Tracks whether the device reports an API connection, which it reads from frames with command
 * byte 0x01, and copies the flag into a DiagnosticsReport.
 */
package com.kontakt.sdk.android.ble.diagnostics

import android.util.Log
import com.kontakt.sdk.android.ble.diagnostics.report.DiagnosticsReport
import com.kontakt.sdk.android.common.util.ConversionUtils

class ApiConnection : DiagnosticProperty {
    var apiConnection = false

    override val command: Byte = 0x01

    override fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator) {
        // Only a payload equal to exactly 0x01 gives true; any other value gives false.
        this.apiConnection = ConversionUtils.asInt(value.payload) == 0x01
        Log.d(this::class.java.simpleName, "Set apiConnection to $apiConnection")
    }

    override fun modifyReport(report: DiagnosticsReport): DiagnosticsReport = report.copy(apiConnection = this.apiConnection)
}
