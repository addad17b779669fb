package com.kontakt.sdk.android.ble.diagnostics

/**
 * Callbacks can arrive from the delayed main-looper step as well as from the caller's thread.
 */
interface DiagnosticsListener {

    /**
     * This callback is executed on error
     * @param message description of error
     */
    fun onError(message: String)

    /**
     * Diagnostics are not supported by connected device
     */
    fun onNotSupported()
}
