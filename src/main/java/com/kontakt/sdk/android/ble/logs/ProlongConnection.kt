/*
 * A prolong request identified by mid 0x301; BleLoggerImpl sends it every 15000 ms while logging
 * runs.
 */
package com.kontakt.sdk.android.ble.logs

import com.kontakt.sdk.android.ble.kiocc.KioCCRequest

class ProlongConnection : KioCCRequest {
    override val mid = PROLONG_MESSAGE_ID
}
