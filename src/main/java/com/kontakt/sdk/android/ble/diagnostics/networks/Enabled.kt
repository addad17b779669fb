package com.kontakt.sdk.android.ble.diagnostics.networks

/**
 * Internal client event indicating that diagnostics has been enabled correctly on
 * descriptor write.
 */
object Enabled : NetworksFlowStatus()
