/*
 * Parcelable record, generated by Parcelize, of a MAC string, distance in centimetres and accuracy
 * value.
 */
package com.kontakt.sdk.android.ble.spec

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
internal data class ProximityReport(
    val mac: String,
    val distanceCm: Int,
    val accuracy: Int,
) : Parcelable
