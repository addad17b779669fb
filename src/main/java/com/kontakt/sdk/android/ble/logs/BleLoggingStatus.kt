/*
 * Lifecycle states reported through onEvent while logging is turned on and off.
 */
package com.kontakt.sdk.android.ble.logs

sealed class BleLoggingStatus {
    object EnablingBleLogging : BleLoggingStatus()
    object Enabled : BleLoggingStatus()
    object DisablingBleLogging : BleLoggingStatus()
    object Disabled : BleLoggingStatus()
}
