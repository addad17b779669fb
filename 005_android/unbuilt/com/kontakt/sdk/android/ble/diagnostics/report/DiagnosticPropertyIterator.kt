/*
 * Routes each notification frame to the property object whose command byte matches it, then builds
 * a report from all properties. The property instances live as long as the iterator, so values
 * from earlier frames stay in every later report.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

import com.kontakt.sdk.android.ble.diagnostics.NotificationFrame
import com.kontakt.sdk.android.common.log.Logger

internal class DiagnosticPropertyIterator() {

    companion object {
        val TAG = DiagnosticPropertyIterator::class.java.name
    }

    private val properties: List<DiagnosticProperty> = listOf(
            ApiConnection(),
            EventCollectConnection(),
            IpAddress(),
            TimeSynchronization(),
            ConnectedToWifi(),
            FallbackNetworkConnected(),
            MainNetworkVisible(),
            MainNetworkRssi(),
            FallbackNetworkVisible(),
            FallbackNetworkRssi(),
            Provisioning()
    )

    fun initializePropertyFromNotificationFrame(notificationFrame: NotificationFrame) {
        // setValue returns Unit, so the elvis branch runs only when no property matches the
        // command byte.
        properties
                .find { it.command == notificationFrame.commandByte }
                ?.setValue(notificationFrame, this) ?:
                Logger.d("Unrecognized diagnostic property code: ${notificationFrame.commandByte}")
    }

    /**
     * Each property copies its own field into a default DiagnosticsReport, so properties never set
     * leave their defaults (false, 0 or empty).
     */
    fun produceReport() = properties.fold(DiagnosticsReport()) { report, prop -> prop.modifyReport(report) }

}
