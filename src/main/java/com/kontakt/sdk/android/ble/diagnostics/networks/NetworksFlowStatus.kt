/*
 * Sealed base type, so its subclasses form a closed set known at compile time.
 */
package com.kontakt.sdk.android.ble.diagnostics.networks

sealed class NetworksFlowStatus
