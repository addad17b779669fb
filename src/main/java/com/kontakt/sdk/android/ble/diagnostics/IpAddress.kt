/*
 * Turns a command-3 diagnostic frame into a dotted four-part address string and copies it into a
 * DiagnosticsReport.
 */
package com.kontakt.sdk.android.ble.diagnostics

import android.util.Log

import com.kontakt.sdk.android.ble.diagnostics.report.DiagnosticsReport
import com.kontakt.sdk.android.common.util.ConversionUtils.asInt

class IpAddress : DiagnosticProperty {

    lateinit var ipAddress: String

    override val command: Byte = 3

    override fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator) {
        val payload = value.payload
        // Uses the first four payload bytes, so a shorter payload throws
        // IndexOutOfBoundsException.
        ipAddress =
            "${asInt(payload[0])}.${asInt(payload[1])}.${asInt(payload[2])}.${asInt(payload[3])}"
        Log.d(IpAddress::class.java.simpleName, "Set ipAddress to $ipAddress")
    }

    override fun modifyReport(report: DiagnosticsReport): DiagnosticsReport {
        // ipAddress is lateinit, so calling this before setValue throws
        // UninitializedPropertyAccessException.
        return report.copy(ipAddress = ipAddress)
    }
}
