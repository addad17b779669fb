/*
 * Parcelable record, generated by Parcelize, of a scan ID, MAC address and list of RSSI values.
 */
package com.kontakt.sdk.android.ble.spec

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
internal data class RssiScan(
    val scanId: Int,
    val macAddress: String,
    val lastRssiValues: List<Int>,
) : Parcelable
