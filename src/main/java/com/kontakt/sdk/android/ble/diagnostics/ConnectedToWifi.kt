/*
 * Tracks the device's Wi-Fi connection flag, which it reads from frames with command byte 0x05,
 * and writes the flag into the connectedToWifi field of a DiagnosticsReport.
 */
package com.kontakt.sdk.android.ble.diagnostics

import android.util.Log
import com.kontakt.sdk.android.ble.diagnostics.report.DiagnosticsReport
import com.kontakt.sdk.android.common.util.ConversionUtils

class ConnectedToWifi : DiagnosticProperty {
    var connectedToWifi: Boolean = false

    override val command: Byte = 0x05

    override fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator) {
        // Only a payload that converts to exactly 0x01 counts as connected.
        this.connectedToWifi = ConversionUtils.asInt(value.payload) == 0x01
        Log.d(this::class.java.simpleName, "Set connectedToWifi to $connectedToWifi")
    }

    override fun modifyReport(report: DiagnosticsReport): DiagnosticsReport = report.copy(connectedToWifi = this.connectedToWifi)
}
