/*
 * Holds the Wi-Fi connection flag from frames with command byte 5. The iterator calls setValue for
 * each frame and modifyReport when it builds a report, so the last value received carries into
 * every later report.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

import com.kontakt.sdk.android.ble.diagnostics.NotificationFrame
import com.kontakt.sdk.android.common.log.Logger
import com.kontakt.sdk.android.common.util.ConversionUtils

internal class ConnectedToWifi : DiagnosticProperty {
    override val command: Byte = 5
    var connectedToWifi: Boolean = false


    override fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator) {
        // Any payload other than 1 reads as false.
        connectedToWifi = ConversionUtils.asInt(value.payload) == 1
        Logger.d("Set connectedToWifi to $connectedToWifi")
    }

    override fun modifyReport(report: DiagnosticsReport) = report.copy(connectedToWifi = connectedToWifi)
}
