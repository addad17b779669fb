package com.kontakt.sdk.android.ble.diagnostics.networks

/**
 * Internal Kontakt client event indicating that networks discovery is setting up.
 */
object EnablingNetworksMode : NetworksFlowStatus()
