/*
 * Turns logging on by sending lvl 0 with rid 0x202; a device message carrying that rid signals
 * Enabled.
 */
package com.kontakt.sdk.android.ble.logs

import com.kontakt.sdk.android.ble.kiocc.KioCCRequest
import com.kontakt.sdk.android.ble.kiocc.REQUEST_ID_PARAM

internal class EnableBleLogging : KioCCRequest {
    override val mid = ENABLE_LOG_MESSAGE_ID

    override val properties: Map<String, Any> get() {
        return mapOf(
            BLE_LOG_LEVEL to ENABLE_LOG_LVL_ON,
            REQUEST_ID_PARAM to ENABLE_LOG_MESSAGE_ID
        )
    }
}
