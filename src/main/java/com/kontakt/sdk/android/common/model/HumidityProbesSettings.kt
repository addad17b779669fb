package com.kontakt.sdk.android.common.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Current humidity probes settings in a sensor device.
 */
@Parcelize
data class HumidityProbesSettings(
    val probe0: HumidityProbe?
) : Parcelable
