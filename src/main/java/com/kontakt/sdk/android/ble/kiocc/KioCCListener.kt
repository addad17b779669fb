/*
 * Callbacks receiving complete KioCC payloads or error messages from the connection.
 */
package com.kontakt.sdk.android.ble.kiocc

interface KioCCListener {

    fun onDataRetrieved(data: ByteArray)

    fun onError(message: String)
}
