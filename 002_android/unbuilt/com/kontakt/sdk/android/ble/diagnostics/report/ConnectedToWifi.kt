/*
 * Stores the Wi-Fi connection flag taken from diagnostic notifications with command byte 5 and
 * writes it into each produced report.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

import android.util.Log
import com.kontakt.sdk.android.ble.diagnostics.NotificationFrame
import com.kontakt.sdk.android.common.util.ConversionUtils

class ConnectedToWifi(): DiagnosticProperty {
    var connectedToWifi: Boolean = false

    override fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator) {
        // A payload read as 1 gives true; any other value, such as 0 or 2, gives false.
        connectedToWifi = ConversionUtils.asInt(value.payload) == 1
        Log.d(ConnectedToWifi::class.java.simpleName, "Set connectedToWifi to $connectedToWifi")
    }

    override fun modifyReport(report: DiagnosticsReport) = report.copy(connectedToWifi = connectedToWifi)

    override val command: Byte get() = 5
}
