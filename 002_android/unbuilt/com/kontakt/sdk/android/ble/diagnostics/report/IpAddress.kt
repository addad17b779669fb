/*
 * Builds a dotted IPv4 string from the notification with command 3 and copies it into the report's
 * ipAddress field.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

import android.util.Log
import com.kontakt.sdk.android.ble.diagnostics.NotificationFrame
import com.kontakt.sdk.android.common.util.ConversionUtils

class IpAddress : DiagnosticProperty {

    /**
     * setValue must run before modifyReport, since reading an unset lateinit property throws.
     */
    lateinit var ipAddress: String

    override fun getCommand(): Byte {
        return 3
    }

    override fun setValue(
        value: NotificationFrame,
        iterator: DiagnosticPropertyIterator
    ) {
        this.ipAddress =
            "${ConversionUtils.asInt(value.payload[0])}.${ConversionUtils.asInt(value.payload[1])}.${
                ConversionUtils.asInt(value.payload[2])
            }.${ConversionUtils.asInt(value.payload[3])}"
        Log.d(IpAddress::class.java.simpleName, "Set ipAddress to $ipAddress")
    }

    override fun modifyReport(
        report: DiagnosticsReport,
    ): DiagnosticsReport {
        // Unlike the flag properties, there is no default here to fall back on.
        return report.copy(
            ipAddress = ipAddress
        )
    }
}
