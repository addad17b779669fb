/*
 * Tracks the fallback network connection flag sent in frames with command byte 6. The value is
 * kept until a later frame overwrites it, and it is copied into each report produced.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

import com.kontakt.sdk.android.ble.diagnostics.NotificationFrame
import com.kontakt.sdk.android.common.log.Logger
import com.kontakt.sdk.android.common.util.ConversionUtils

internal class FallbackNetworkConnected : DiagnosticProperty {
    override val command: Byte = 6
    var fallbackNetworkConnected: Boolean = false

    override fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator) {
        // Only a payload of 1 counts as connected.
        fallbackNetworkConnected = ConversionUtils.asInt(value.payload) == 1
        Logger.d("Set fallbackNetworkConnected to $fallbackNetworkConnected")
    }

    override fun modifyReport(report: DiagnosticsReport) = report.copy(connectedToFallbackNetwork = fallbackNetworkConnected)
}
