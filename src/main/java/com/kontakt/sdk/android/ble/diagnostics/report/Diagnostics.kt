/*
 * Contract for a diagnostics session that also receives characteristic-change and descriptor-write
 * callbacks, begun by start and ended by close.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

import com.kontakt.sdk.android.ble.connection.ChangeCharacteristicListener
import com.kontakt.sdk.android.ble.connection.WriteDescriptorListener

interface Diagnostics : ChangeCharacteristicListener, WriteDescriptorListener {

    fun start()

    fun monitorInCycle(delay: Long)

    fun close()
}
