/*
 * Callback that receives either a decoded MonitorState or an error message.
 */
package com.kontakt.sdk.android.ble.monitor.slotState

import com.kontakt.sdk.android.ble.spec.MonitorState

interface MonitorStateListener {
    fun onSlotsStateReceived(state: MonitorState)
    fun onError(message: String)
}
