/*
 * Turns the diagnostic notification with command 6 into a flag and copies it into the report's
 * connectedToFallbackNetwork field.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

import android.util.Log
import com.kontakt.sdk.android.ble.diagnostics.NotificationFrame
import com.kontakt.sdk.android.common.util.ConversionUtils

class FallbackNetworkConnected : DiagnosticProperty {

    var fallbackNetworkConnected = false

    override fun getCommand(): Byte {
        return 6
    }

    override fun setValue(
        value: NotificationFrame,
        iterator: DiagnosticPropertyIterator
    ) {
        // The flag is true only when the payload converts to exactly 1; every other value gives
        // false.
        this.fallbackNetworkConnected = ConversionUtils.asInt(value.payload) == 1
        Log.d(
            FallbackNetworkConnected::class.java.simpleName,
            "Set fallbackNetworkConnected to $fallbackNetworkConnected"
        )
    }

    override fun modifyReport(
        report: DiagnosticsReport,
    ): DiagnosticsReport {
        // The target field is named differently from this class, and without an earlier setValue
        // it receives false, not null.
        return report.copy(
            connectedToFallbackNetwork = fallbackNetworkConnected,
        )
    }
}
