/*
 * Identifies a slot-state KioCCRequest by a fixed mid and carries no other data.
 */
package com.kontakt.sdk.android.ble.monitor.slotState

import com.kontakt.sdk.android.ble.kiocc.KioCCRequest

class SlotStateRequest : KioCCRequest {

    override val mid: Int = 1800
}
