/*
 * Keeps the fallback network signal strength from frames with command byte 10 and adds it to each
 * report. The value comes from the first payload byte, converted through RssiUtil.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

import com.kontakt.sdk.android.ble.diagnostics.NotificationFrame
import com.kontakt.sdk.android.ble.diagnostics.util.RssiUtil
import com.kontakt.sdk.android.common.log.Logger

internal class FallbackNetworkRssi : DiagnosticProperty {
    override val command: Byte = 10
    var fallbackNetworkRssi: Int = 0

    override fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator) {
        // Bytes after payload[0] are ignored.
        fallbackNetworkRssi = RssiUtil.getIntRssi(value.payload[0])
        Logger.d("Set fallbackNetworkRssi to $fallbackNetworkRssi")
    }

    override fun modifyReport(report: DiagnosticsReport) = report.copy(fallbackNetworkRssi = fallbackNetworkRssi)
}
