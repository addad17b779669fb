package com.kontakt.sdk.android.ble.logs

import com.kontakt.sdk.android.ble.connection.ChangeCharacteristicListener
import com.kontakt.sdk.android.ble.connection.WriteDescriptorListener

/**
 * Turns a device's BLE logging on and off and receives its log entries as notifications.
 */
interface BleLogger : ChangeCharacteristicListener, WriteDescriptorListener {

    fun start()

    fun stop()
}
