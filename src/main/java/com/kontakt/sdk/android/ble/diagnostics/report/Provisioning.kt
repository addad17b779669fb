/*
 * Diagnostic property holding the provisioning flag: setValue sets it only when the payload
 * integer equals 1 and clears it for any other value, and modifyReport copies it into the report.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

import com.kontakt.sdk.android.ble.diagnostics.NotificationFrame
import com.kontakt.sdk.android.common.log.Logger
import com.kontakt.sdk.android.common.util.ConversionUtils

internal class Provisioning : DiagnosticProperty {

    override val command: Byte = 0x0C

    var provisioning = false

    override fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator) {
        provisioning = ConversionUtils.asInt(value.payload) == 1
        Logger.d("Set provisioning to $provisioning")
    }

    override fun modifyReport(report: DiagnosticsReport): DiagnosticsReport {
        return report.copy(provisioningDone = provisioning)
    }
}
