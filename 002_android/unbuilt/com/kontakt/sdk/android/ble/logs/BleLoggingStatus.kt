package com.kontakt.sdk.android.ble.logs

/**
 * Status of BLE logging on remote device.
 */
sealed class BleLoggingStatus {

    /**
     * Enabling of ble logging in progress
     */
    object EnablingBleLogging : BleLoggingStatus()

    /**
     * BLE logging enabled on remote device
     */
    object Enabled : BleLoggingStatus()

    /**
     * Disabling of ble logging in progress
     */
    object DisablingBleLogging : BleLoggingStatus()

    /**
     * BLE logging disabled
     */
    object Disabled : BleLoggingStatus()

}
