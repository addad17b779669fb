/*
 * Sends each incoming notification frame to the property whose command byte matches. It records
 * which properties were set since the last resetCycle and folds them all into one
 * DiagnosticsReport. Property values persist across resetCycle; only the tracking set is cleared.
 */
package com.kontakt.sdk.android.ble.diagnostics

import android.util.Log
import com.kontakt.sdk.android.ble.diagnostics.report.DiagnosticsReport
import java.util.LinkedHashSet

class DiagnosticPropertyIterator {
    /**
     * Order matters: firstOrNull picks the first property with a matching command, and
     * produceReport applies properties in this order.
     */
    private val properties = listOf(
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

    /**
     * Command bytes seen this cycle; a repeated frame adds nothing new.
     */
    private val initializedInCycle = LinkedHashSet<Byte>()

    companion object {
        val TAG: String = DiagnosticPropertyIterator::class.java.name
    }

    fun initializePropertyFromNotificationFrame(notificationFrame: NotificationFrame) {
        // An unknown command byte is only logged, and the tracking set is unchanged.
        properties.firstOrNull { it.command == notificationFrame.commandByte }
                ?.let {
                    it.setValue(notificationFrame, this)
                    initializedInCycle.add(it.command)
                }
                ?: Log.d(TAG, "Unrecognized diagnostic property code: ${notificationFrame.commandByte}")
    }

    /**
     * True only when every listed property's command was seen since the last reset.
     */
    fun allPropertiesInitialized(): Boolean {
        val uninitializedProperties = properties.filter { !initializedInCycle.contains(it.command) }
        return if (uninitializedProperties.isEmpty()) {
            Log.d(TAG, "All properties are initialized!")
            true
        } else {
            Log.d(TAG, "Not all properties have been initialized yet: ${uninitializedProperties.fold("") { acc, diagnosticProperty ->  "$acc, ${diagnosticProperty.command}"}}")
            false
        }
    }
    fun resetCycle() {
        initializedInCycle.clear()
    }

    /**
     * Starts from a default report, and each property replaces its own field through copy.
     */
    fun produceReport(): DiagnosticsReport = properties.fold(DiagnosticsReport()) { report, property -> property.modifyReport(report) }
}
