/*
 * Callbacks for decoded log entries and logging status changes, besides the error and
 * not-supported callbacks it inherits.
 */
package com.kontakt.sdk.android.ble.logs

import com.kontakt.sdk.android.ble.diagnostics.DiagnosticsListener

interface BleLogsListener : DiagnosticsListener {

    fun onBleLog(log: BleLog)

    fun onEvent(status: BleLoggingStatus)
}
