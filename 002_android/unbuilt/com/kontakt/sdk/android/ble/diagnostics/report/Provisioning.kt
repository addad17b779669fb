/*
 * Holds a provisioning flag read from a notification frame and copies it into a DiagnosticsReport;
 * the flag is true only when the payload's integer value is exactly 1.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

import android.util.Log

import com.kontakt.sdk.android.ble.diagnostics.NotificationFrame
import com.kontakt.sdk.android.common.util.ConversionUtils

internal class Provisioning : DiagnosticProperty {
    var provisioning: Boolean = false

    override val command: Byte
        get() = 0x0C

    override fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator) {
        provisioning = ConversionUtils.asInt(value.payload) == 1
        Log.d(javaClass.simpleName, "Set provisioning to $provisioning")
    }

    override fun modifyReport(report: DiagnosticsReport): DiagnosticsReport {
        // The flag is written to the report's provisioningDone field.
        return report.copy(provisioningDone = provisioning)
    }
}
