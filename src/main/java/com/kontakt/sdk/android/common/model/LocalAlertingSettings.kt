/*
 * Groups local alerting configuration, including nested temperature and humidity probe settings;
 * every field is nullable.
 */
package com.kontakt.sdk.android.common.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcelable code from the constructor properties.
 */
@Parcelize
data class LocalAlertingSettings(
    val alertSamples: Int?,
    val loggingFactor: Int?,
    val armingState: ArmingState?,
    val armingDelay: Int?,
    val deviceErrorSoundEnabled: Boolean?,
    val sensorErrorSoundEnabled: Boolean?,
    val temperatureProbes: TemperatureProbesSettings?,
    val humidityProbes: HumidityProbesSettings?
) : Parcelable
