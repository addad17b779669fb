package com.kontakt.sdk.android.ble.diagnostics.networks

import com.kontakt.sdk.android.ble.diagnostics.DiagnosticsListener

/**
 * Adds network discovery callbacks to the diagnostics listener. Errors arrive through the
 * inherited onError.
 */
interface NetworksListener : DiagnosticsListener {

    /**
     * @param visibleNetwork new visible network properties
     */
    fun onVisibleNetwork(visibleNetwork: VisibleNetwork)

    /**
     * @param status new networks enabler event
     */
    fun onEvent(status: NetworksFlowStatus)
}
