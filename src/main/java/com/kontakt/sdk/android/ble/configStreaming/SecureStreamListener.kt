/*
 * Receives stream start, each forwarded frame, unsupported-device and error events.
 */
package com.kontakt.sdk.android.ble.configStreaming

interface SecureStreamListener {
    fun onStart()
    fun onSuccess(response: SecureStreamResponse)
    fun onNotSupported()
    fun onError(errorMessage: String)
}
