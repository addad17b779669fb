/*
 * Contract for a component that is started with a repeat interval and closed later, and that also
 * receives characteristic-change and descriptor-write callbacks.
 */
package com.kontakt.sdk.android.ble.diagnostics.networks

import com.kontakt.sdk.android.ble.connection.ChangeCharacteristicListener
import com.kontakt.sdk.android.ble.connection.WriteDescriptorListener

interface NetworksPrompter : ChangeCharacteristicListener, WriteDescriptorListener {
    fun start(interval: Long)
    fun close()
}
