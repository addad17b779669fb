/*
 * One forwarded frame: a timestamp in seconds and the Base64 text of its bytes.
 */
package com.kontakt.sdk.android.ble.configStreaming

data class SecureStreamResponse(val unixTimestamp: Long, val secureResponse: String)
