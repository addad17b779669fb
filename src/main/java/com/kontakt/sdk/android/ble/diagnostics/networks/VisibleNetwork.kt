/*
 * One scanned network: signal strength, authorization mode and SSID, with value equality.
 */
package com.kontakt.sdk.android.ble.diagnostics.networks

data class VisibleNetwork(
    val rssi: Int,
    val authorizationMode: VisibleNetworkAuthorizationMode,
    val ssid: String
)
