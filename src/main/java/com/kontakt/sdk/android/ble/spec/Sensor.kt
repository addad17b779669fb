/*
 * Parcelable sensor reading. The value and errorCode may be null, but sensorId is always required.
 */
package com.kontakt.sdk.android.ble.spec

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class Sensor(
    val value: Double?,
    val sensorId: SensorId,
    val errorCode: SensorErrorCode?
) : Parcelable
