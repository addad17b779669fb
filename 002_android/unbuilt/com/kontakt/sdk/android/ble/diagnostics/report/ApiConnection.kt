/*
 * Stores the API-connection flag taken from diagnostic notifications with command byte 1 and
 * writes it into each produced report.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

import android.util.Log
import com.kontakt.sdk.android.ble.diagnostics.NotificationFrame
import com.kontakt.sdk.android.common.util.ConversionUtils

class ApiConnection(): DiagnosticProperty {
    var apiConnection: Boolean = false

    override fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator) {
        // Only a payload read as exactly 1 gives true; any other value gives false.
        apiConnection = ConversionUtils.asInt(value.payload) == 1
        Log.d(ApiConnection::class.java.simpleName, "Set apiConnection to $apiConnection")
    }

    override fun modifyReport(report: DiagnosticsReport) = report.copy(apiConnection = apiConnection)

    override val command: Byte get() = 1
}
