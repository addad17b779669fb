/*
 * Holds one decoded device log entry: its time and its message text.
 */
package com.kontakt.sdk.android.ble.logs

import java.util.Date

data class BleLog(
        val stamp: Date,
        val log: String
)
