/*
 * Parcelable snapshot that pairs an age value with its list of sensor readings.
 */
package com.kontakt.sdk.android.ble.spec

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class SensorState(
    val age: Int,
    val sensors: List<Sensor>
) : Parcelable
