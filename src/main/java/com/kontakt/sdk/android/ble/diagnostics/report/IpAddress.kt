/*
 * Turns the four-byte payload of frames with command byte 3 into dotted IPv4 text and copies it
 * into the report. Until such a frame arrives, the report holds an empty string.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

import com.kontakt.sdk.android.ble.diagnostics.NotificationFrame
import com.kontakt.sdk.android.common.log.Logger
import com.kontakt.sdk.android.common.util.ConversionUtils

internal class IpAddress : DiagnosticProperty {
    override val command: Byte = 3
    var ipAddress: String = ""

    override fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator) {
        val payload = value.payload
        // Byte order is kept, so payload[0] becomes the first dotted field.
        ipAddress = "${ConversionUtils.asInt(payload[0])}.${ConversionUtils.asInt(payload[1])}.${ConversionUtils.asInt(payload[2])}.${ConversionUtils.asInt(payload[3])}"
        Logger.d("Set ipAddress to $ipAddress")
    }

    override fun modifyReport(report: DiagnosticsReport) = report.copy(ipAddress = ipAddress)
}
