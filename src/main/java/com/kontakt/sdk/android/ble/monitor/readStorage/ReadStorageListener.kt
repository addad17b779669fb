package com.kontakt.sdk.android.ble.monitor.readStorage

/**
 * Callback interface which provide methods to receive data from read storage.
 *
 * @see [KiosMonitorDevice.readStorage]
 *
 */
interface ReadStorageListener {
    /**
     * Called when Kios Monitor successfully executes procedure.
     *
     * @param response latest successfully response [StorageResponse]
     */
    fun onStorageResponseReceived(response: StorageResponse)

    /**
     * Called when read storage action has some error.
     *
     * @param message hint with error
     */
    fun onError(message: String)
}
