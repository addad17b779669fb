package com.kontakt.sdk.android.common.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Temperature probe settings for each individual probe.
 *
 * @param probe0 Settings for probe0.
 * @param probe1 Settings for probe1.
 * @param probe2 Settings for probe2.
 */
@Parcelize
data class TemperatureProbesSettings(
    val probe0: TemperatureProbe?,
    val probe1: TemperatureProbe?,
    val probe2: TemperatureProbe?,
): Parcelable
