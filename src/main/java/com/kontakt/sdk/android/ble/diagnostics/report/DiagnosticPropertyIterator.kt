/*
 * Keeps one instance of each diagnostic property, dispatches frames to them by command byte, and
 * builds reports from their current values.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

import android.util.Log
import com.kontakt.sdk.android.ble.diagnostics.NotificationFrame

class DiagnosticPropertyIterator {

    /**
     * Lookup takes the first property whose command matches, so list order decides on any shared
     * byte.
     */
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
        val property = properties.firstOrNull { it.command == notificationFrame.commandByte }
        if (property != null) {
            property.setValue(notificationFrame, this)
        } else {
            Log.d(TAG, "Unrecognized diagnostic property code: ${notificationFrame.commandByte}")
        }
    }

    /**
     * Starts from a default report and lets each property, in list order, overwrite its own field
     * through copy, so values never received keep their defaults.
     */
    fun produceReport() = properties.fold(DiagnosticsReport()) { acc, property -> property.modifyReport(acc) }

    companion object {
        val TAG = DiagnosticPropertyIterator::class.java.name
    }

}
