package com.kontakt.sdk.android.ble.diagnostics.networks

/**
 * Marker class for networks flow events.
 */
sealed class NetworksFlowStatus
