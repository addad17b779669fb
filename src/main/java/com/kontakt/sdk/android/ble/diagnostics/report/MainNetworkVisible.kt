/*
 * Diagnostic property that turns a notification payload into the report's mainNetworkVisible flag:
 * setValue stores whether the payload integer equals 1, and modifyReport copies that flag into a
 * DiagnosticsReport.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

import com.kontakt.sdk.android.ble.diagnostics.NotificationFrame
import com.kontakt.sdk.android.common.log.Logger
import com.kontakt.sdk.android.common.util.ConversionUtils

internal class MainNetworkVisible : DiagnosticProperty {

    override val command: Byte = 0x07

    var mainNetworkVisible = false

    override fun setValue(
        value: NotificationFrame, iterator: DiagnosticPropertyIterator
    ) {
        mainNetworkVisible = ConversionUtils.asInt(value.payload) == 1
        Logger.d("Set mainNetworkVisible to $mainNetworkVisible")
        // When the flag is false, a fixed three-byte frame is handed back to the iterator so that
        // it initialises a further property.
        if (!mainNetworkVisible) {
            iterator.initializePropertyFromNotificationFrame(NotificationFrame.fromRawBytes(byteArrayOf(0x01, 0x08, 0x00)))
        }
    }

    override fun modifyReport(report: DiagnosticsReport): DiagnosticsReport {
        return report.copy(mainNetworkVisible = mainNetworkVisible)
    }
}
