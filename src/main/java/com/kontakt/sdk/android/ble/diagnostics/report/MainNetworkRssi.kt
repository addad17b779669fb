/*
 * Keeps the main network signal strength from frames with command byte 8, converted from the first
 * payload byte by RssiUtil, and writes it into each report. It stays 0 until a frame arrives.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

import com.kontakt.sdk.android.ble.diagnostics.NotificationFrame
import com.kontakt.sdk.android.ble.diagnostics.util.RssiUtil
import com.kontakt.sdk.android.common.log.Logger

internal class MainNetworkRssi : DiagnosticProperty {
    override val command: Byte = 8
    var mainNetworkRssi: Int = 0

    override fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator) {
        mainNetworkRssi = RssiUtil.getIntRssi(value.payload[0])
        Logger.d("Set mainNetworkRssi to $mainNetworkRssi")
    }

    override fun modifyReport(report: DiagnosticsReport) = report.copy(mainNetworkRssi = mainNetworkRssi)

}
