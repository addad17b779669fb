/*
 * Turns the notification with command 9 into a visibility flag for the fallback network and copies
 * it into the report. When the network is not visible it also feeds a built frame through the
 * iterator, so the fallback RSSI property gets a value without its own notification.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

import android.util.Log
import com.kontakt.sdk.android.ble.diagnostics.NotificationFrame
import com.kontakt.sdk.android.common.util.ConversionUtils

class FallbackNetworkVisible : DiagnosticProperty {

    /**
     * Defaults to false, which is also what modifyReport copies if no frame arrived.
     */
    var fallbackNetworkVisible = false


    override fun getCommand(): Byte {
        return 9
    }

    override fun setValue(
        value: NotificationFrame,
        iterator: DiagnosticPropertyIterator
    ) {
        // A payload that converts to exactly 1 means visible; anything else means not visible and
        // triggers the branch below.
        this.fallbackNetworkVisible = ConversionUtils.asInt(value.payload) == 1
        Log.d(
            FallbackNetworkVisible::class.java.simpleName,
            "Set fallbackNetworkVisible to $fallbackNetworkVisible"
        )
        if (!fallbackNetworkVisible) {
            // No fallback network in sight: feed a synthetic frame for the fallback RSSI property (command 10)
            val notificationFrame = NotificationFrame.fromRawBytes(
                bytes = byteArrayOf(1, 10, 0)
            )
            // This call runs before setValue returns.
            iterator.initializePropertyFromNotificationFrame(notificationFrame)
        }
    }

    override fun modifyReport(
        report: DiagnosticsReport,
    ): DiagnosticsReport {
        return report.copy(
            fallbackNetworkVisible = fallbackNetworkVisible
        )
    }
}
