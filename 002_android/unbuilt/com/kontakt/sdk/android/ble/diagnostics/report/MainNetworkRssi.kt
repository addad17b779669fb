/*
 * Reads a signal strength from the notification with command 8 and copies it into the report's
 * mainNetworkRssi field.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

import android.util.Log
import com.kontakt.sdk.android.ble.diagnostics.NotificationFrame
import com.kontakt.sdk.android.ble.diagnostics.util.RssiUtil

class MainNetworkRssi : DiagnosticProperty {

    /**
     * Stays 0 until setValue runs.
     */
    var mainNetworkRssi = 0

    override fun getCommand(): Byte {
        return 8
    }

    override fun setValue(
        value: NotificationFrame,
        iterator: DiagnosticPropertyIterator
    ) {
        // Only the first payload byte is read, and RssiUtil does the conversion to an int.
        this.mainNetworkRssi = RssiUtil.getIntRssi(value.payload[0])
        Log.d(
            MainNetworkRssi::class.java.simpleName,
            "Set mainNetworkRssi to $mainNetworkRssi"
        )
    }

    override fun modifyReport(
        report: DiagnosticsReport,
    ): DiagnosticsReport {
        return report.copy(
            mainNetworkRssi = mainNetworkRssi
        )
    }
}
