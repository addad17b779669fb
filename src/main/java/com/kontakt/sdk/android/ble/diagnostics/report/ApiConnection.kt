/*
 * Decodes the diagnostics frame with command byte 1 into a boolean, and copies that value into the
 * DiagnosticsReport when the iterator folds the report.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

import com.kontakt.sdk.android.ble.diagnostics.NotificationFrame
import com.kontakt.sdk.android.common.log.Logger
import com.kontakt.sdk.android.common.util.ConversionUtils

internal class ApiConnection : DiagnosticProperty {
    override val command: Byte = 1
    var apiConnection: Boolean = false

    override fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator) {
        // Only a payload equal to 1 means true.
        apiConnection = ConversionUtils.asInt(value.payload) == 1
        Logger.d("Set apiConnection to $apiConnection")
    }

    override fun modifyReport(report: DiagnosticsReport) = report.copy(apiConnection = apiConnection)
}
