package com.kontakt.sdk.android.ble.configStreaming

import com.kontakt.sdk.android.ble.connection.ChangeCharacteristicListener
import com.kontakt.sdk.android.ble.connection.WriteDescriptorListener

/**
 * Streams a secure config to the device and receives its answer as notifications.
 */
interface SecureConfigStream : ChangeCharacteristicListener, WriteDescriptorListener {

    fun startStreaming()

    fun stopStreaming()
}
