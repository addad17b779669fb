/*
 * Holds the fallback network signal strength, which it reads from frames with command byte 0x0A,
 * and copies it into a DiagnosticsReport.
 */
package com.kontakt.sdk.android.ble.diagnostics

import android.util.Log
import com.kontakt.sdk.android.ble.diagnostics.report.DiagnosticsReport
import com.kontakt.sdk.android.ble.diagnostics.util.RssiUtil

class FallbackNetworkRssi : DiagnosticProperty {
    var fallbackNetworkRssi: Int = 0

    override val command: Byte = 0x0A

    override fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator) {
        // Only the first payload byte is used; RssiUtil turns that signed byte into an Int.
        this.fallbackNetworkRssi = RssiUtil.getIntRssi(value.payload[0])
        Log.d(this::class.java.simpleName, "Set fallbackNetworkRssi to $fallbackNetworkRssi")
    }

    override fun modifyReport(report: DiagnosticsReport): DiagnosticsReport = report.copy(fallbackNetworkRssi = this.fallbackNetworkRssi)
}
