/*
 * Holds the fallback network visibility flag, which it reads from frames with command byte 0x09.
 * When that flag is false, it also sets the fallback RSSI property through the iterator.
 */
package com.kontakt.sdk.android.ble.diagnostics

import android.util.Log
import com.kontakt.sdk.android.ble.diagnostics.report.DiagnosticsReport
import com.kontakt.sdk.android.common.util.ConversionUtils

class FallbackNetworkVisible : DiagnosticProperty {
    var fallbackNetworkVisible: Boolean = false

    override val command: Byte = 0x09

    override fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator) {
        // True only for a payload equal to 0x01.
        this.fallbackNetworkVisible = ConversionUtils.asInt(value.payload) == 0x01
        Log.d(this::class.java.simpleName, "Set fallbackNetworkVisible to $fallbackNetworkVisible")

        // Without a visible fallback network its RSSI is reported as zero
        if (!fallbackNetworkVisible) {
            // Command 0x0A belongs to FallbackNetworkRssi, so that property gets a value and is
            // marked initialized for this cycle without its own frame. Without this,
            // allPropertiesInitialized could stay false while the network is not visible.
            iterator.initializePropertyFromNotificationFrame(
                    NotificationFrame.fromRawBytes(byteArrayOf(0x01, 0x0A, 0x00)))
        }
    }

    override fun modifyReport(report: DiagnosticsReport): DiagnosticsReport = report.copy(fallbackNetworkVisible = this.fallbackNetworkVisible)
}
