/*
 * Turns device logging off by sending mid 0x202 with lvl 255 and no rid.
 */
package com.kontakt.sdk.android.ble.logs

import com.kontakt.sdk.android.ble.kiocc.KioCCRequest

internal class DisableBleLogging : KioCCRequest {
    override val mid = ENABLE_LOG_MESSAGE_ID

    override val properties: Map<String, Any> get() {
        return mapOf(
            BLE_LOG_LEVEL to ENABLE_LOG_LVL_OFF
        )
    }
}
