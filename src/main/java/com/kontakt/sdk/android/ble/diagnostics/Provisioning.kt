/*
 * Reads the provisioning flag from a command-12 diagnostic frame and copies it into a
 * DiagnosticsReport.
 */
package com.kontakt.sdk.android.ble.diagnostics

import android.util.Log

import com.kontakt.sdk.android.ble.diagnostics.report.DiagnosticsReport
import com.kontakt.sdk.android.common.util.ConversionUtils.asInt

class Provisioning : DiagnosticProperty {

    var provisioning: Boolean = false

    override val command: Byte = 12

    override fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator) {
        // Only an asInt result of exactly 1 sets true, and any other value, including 0, gives
        // false.
        this.provisioning = asInt(value.payload) == 1
        Log.d(
            Provisioning::class.java.simpleName,
            "Set provisioning to $provisioning"
        )
    }

    override fun modifyReport(report: DiagnosticsReport): DiagnosticsReport {
        // The report names this field provisioningDone.
        return report.copy(provisioningDone = this.provisioning)
    }
}
