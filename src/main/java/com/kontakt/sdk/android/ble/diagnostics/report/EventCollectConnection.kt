/*
 * Stores whether the event-collection connection is up, as carried by frames with command byte 2.
 * The value is written into the report's eventCollectConnection field during the iterator's fold.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

import com.kontakt.sdk.android.ble.diagnostics.NotificationFrame
import com.kontakt.sdk.android.common.log.Logger
import com.kontakt.sdk.android.common.util.ConversionUtils

internal class EventCollectConnection : DiagnosticProperty {
    override val command: Byte = 2
    var eventCollectConnection: Boolean = false

    override fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator) {
        // A payload equal to 1 is true, and anything else is false.
        eventCollectConnection = ConversionUtils.asInt(value.payload) == 1
        Logger.d("Set eventCollectConnection to $eventCollectConnection")
    }

    override fun modifyReport(report: DiagnosticsReport) = report.copy(eventCollectConnection = eventCollectConnection)
}
