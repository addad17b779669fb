/*
 * Pairs one decoded device log message with its timestamp for listeners.
 */
package com.kontakt.sdk.android.ble.logs

import java.util.Date

data class BleLog(val stamp: Date, val log: String)
