package com.kontakt.sdk.android.ble.spec

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A device seen by the reporting device's own BLE scan.
 */
@Parcelize
data class BleScanResult(
    val macAddress: String,
    val rssi: Int,
) : Parcelable
