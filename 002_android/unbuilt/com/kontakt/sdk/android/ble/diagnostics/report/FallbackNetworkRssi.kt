/*
 * Reads a signal strength from the diagnostic notification with command 10 and copies it into the
 * report's fallbackNetworkRssi field.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

import android.util.Log
import com.kontakt.sdk.android.ble.diagnostics.NotificationFrame
import com.kontakt.sdk.android.ble.diagnostics.util.RssiUtil

class FallbackNetworkRssi : DiagnosticProperty {

    /**
     * Stays 0 until setValue runs, and modifyReport copies it as is.
     */
    var fallbackNetworkRssi = 0

    override fun getCommand(): Byte {
        return 10
    }

    override fun setValue(
        value: NotificationFrame,
        iterator: DiagnosticPropertyIterator
    ) {
        // Only the first payload byte is used, so the payload must hold at least one byte or
        // indexing throws.
        this.fallbackNetworkRssi = RssiUtil.getIntRssi(value.payload[0])
        Log.d(
            FallbackNetworkRssi::class.java.simpleName,
            "Set fallbackNetworkRssi to $fallbackNetworkRssi"
        )
    }

    override fun modifyReport(
        report: DiagnosticsReport,
    ): DiagnosticsReport {
        return report.copy(
            fallbackNetworkRssi = fallbackNetworkRssi
        )
    }
}
