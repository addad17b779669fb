/*
 * Records the fallback network visibility flag carried by frames with command byte 9 and copies it
 * into each report.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

import com.kontakt.sdk.android.ble.diagnostics.NotificationFrame
import com.kontakt.sdk.android.common.log.Logger
import com.kontakt.sdk.android.common.util.ConversionUtils

/**
 * If fallback network was not visible jump to fallback network rssi property with 0 rssi.
 */
internal class FallbackNetworkVisible : DiagnosticProperty {
    override val command: Byte = 9
    var fallbackNetworkVisible: Boolean = false

    override fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator) {
        fallbackNetworkVisible = ConversionUtils.asInt(value.payload) == 1
        Logger.d("Set fallbackNetworkVisible to $fallbackNetworkVisible")

        if (!fallbackNetworkVisible) {
            // The built frame goes back through initializePropertyFromNotificationFrame. It is
            // therefore matched by command lookup just as a device frame would be, inside this
            // setValue call and before the caller produces its report.
            iterator.initializePropertyFromNotificationFrame(NotificationFrame.fromRawBytes(byteArrayOf(0x01, 0x0A, 0x00)))
        }
    }

    override fun modifyReport(report: DiagnosticsReport) = report.copy(fallbackNetworkVisible = fallbackNetworkVisible)

}
