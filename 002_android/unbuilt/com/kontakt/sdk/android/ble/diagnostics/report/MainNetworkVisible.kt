/*
 * Holds one diagnostic flag read from a notification frame and writes it into a DiagnosticsReport
 * through modifyReport. When the flag comes out false, setValue also hands the iterator a fixed
 * raw frame, so the iterator initializes a property from that frame as well.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

import android.util.Log

import com.kontakt.sdk.android.ble.diagnostics.NotificationFrame
import com.kontakt.sdk.android.common.util.ConversionUtils

internal class MainNetworkVisible : DiagnosticProperty {
    var mainNetworkVisible: Boolean = false

    override val command: Byte
        get() = 0x07

    override fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator) {
        mainNetworkVisible = ConversionUtils.asInt(value.payload) == 1
        Log.d(javaClass.simpleName, "Set mainNetworkVisible to $mainNetworkVisible")

        if (!mainNetworkVisible) {
            iterator.initializePropertyFromNotificationFrame(NotificationFrame.fromRawBytes(byteArrayOf(0x01, 0x08, 0x00)))
        }
    }

    override fun modifyReport(report: DiagnosticsReport): DiagnosticsReport {
        return report.copy(mainNetworkVisible = mainNetworkVisible)
    }
}
