/*
 * Reads the main network's visibility from a command-7 diagnostic frame and copies it into a
 * DiagnosticsReport. When the network is not visible, it also hands the iterator a frame that it
 * builds itself.
 */
package com.kontakt.sdk.android.ble.diagnostics

import android.util.Log

import com.kontakt.sdk.android.ble.diagnostics.report.DiagnosticsReport
import com.kontakt.sdk.android.common.util.ConversionUtils.asInt

class MainNetworkVisible : DiagnosticProperty {

    var mainNetworkVisible: Boolean = false

    override val command: Byte = 7

    override fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator) {
        this.mainNetworkVisible = asInt(value.payload) == 1
        Log.d(
            MainNetworkVisible::class.java.simpleName,
            "Set mainNetworkVisible to $mainNetworkVisible"
        )
        if (!mainNetworkVisible) {
            // The bytes give length 1, command 8 (the command MainNetworkRssi declares) and a
            // one-byte payload of 0.
            iterator.initializePropertyFromNotificationFrame(
                NotificationFrame.fromRawBytes(byteArrayOf(1, 8, 0))
            )
        }
    }

    override fun modifyReport(report: DiagnosticsReport): DiagnosticsReport {
        return report.copy(mainNetworkVisible = mainNetworkVisible)
    }
}
