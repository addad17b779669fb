/*
 * Reads the main network's signal strength from a command-8 diagnostic frame and copies it into a
 * DiagnosticsReport.
 */
package com.kontakt.sdk.android.ble.diagnostics

import android.util.Log

import com.kontakt.sdk.android.ble.diagnostics.report.DiagnosticsReport
import com.kontakt.sdk.android.ble.diagnostics.util.RssiUtil

class MainNetworkRssi : DiagnosticProperty {

    /**
     * Stays 0 until setValue runs, so a report built earlier carries 0.
     */
    var mainNetworkRssi: Int = 0

    override val command: Byte = 8

    override fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator) {
        // Only the first payload byte is used.
        this.mainNetworkRssi = RssiUtil.getIntRssi(value.payload[0])
        Log.d(
            MainNetworkRssi::class.java.simpleName,
            "Set mainNetworkRssi to $mainNetworkRssi"
        )
    }

    override fun modifyReport(report: DiagnosticsReport): DiagnosticsReport {
        return report.copy(mainNetworkRssi = mainNetworkRssi)
    }
}
