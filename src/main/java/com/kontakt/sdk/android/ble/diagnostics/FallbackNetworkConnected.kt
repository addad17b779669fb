/*
 * Holds whether the device reports a fallback network connection, which it reads from frames with
 * command byte 0x06, and writes the flag into a DiagnosticsReport.
 */
package com.kontakt.sdk.android.ble.diagnostics

import android.util.Log
import com.kontakt.sdk.android.ble.diagnostics.report.DiagnosticsReport
import com.kontakt.sdk.android.common.util.ConversionUtils

class FallbackNetworkConnected : DiagnosticProperty {
    var fallbackNetworkConnected: Boolean = false

    override val command: Byte = 0x06

    override fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator) {
        this.fallbackNetworkConnected = ConversionUtils.asInt(value.payload) == 0x01
        Log.d(this::class.java.simpleName, "Set fallbackNetworkConnected to $fallbackNetworkConnected")
    }

    /**
     * The report field is named connectedToFallbackNetwork, unlike this property's own field.
     */
    override fun modifyReport(report: DiagnosticsReport): DiagnosticsReport = report.copy(connectedToFallbackNetwork = this.fallbackNetworkConnected)
}
