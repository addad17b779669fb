/*
 * Parcelable alarm report that links a state, a type and a sensor with a counter and a
 * triggerSeconds value.
 */
package com.kontakt.sdk.android.ble.spec

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class SensorAlarmReport(
    val alarmState: SensorAlarmState,
    val alarmType: SensorAlarmType,
    val sensorId: SensorId,
    val counter: Int,
    val triggerSeconds: Int
) : Parcelable
