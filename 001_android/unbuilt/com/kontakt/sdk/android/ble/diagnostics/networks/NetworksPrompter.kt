package com.kontakt.sdk.android.ble.diagnostics.networks

import com.kontakt.sdk.android.ble.connection.ChangeCharacteristicListener
import com.kontakt.sdk.android.ble.connection.WriteDescriptorListener

/**
 * Starts and stops network discovery. It also receives the GATT characteristic and descriptor
 * callbacks that drive it.
 */
interface NetworksPrompter : ChangeCharacteristicListener, WriteDescriptorListener {

    /**
     * Active networks discovery on device.
     */
    fun start()

    /**
     * Inactive networks discovery on device.
     */
    fun close()
}
