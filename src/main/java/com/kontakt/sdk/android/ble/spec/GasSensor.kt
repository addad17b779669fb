package com.kontakt.sdk.android.ble.spec

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Gas sensor reading.
 */
@Parcelize
data class GasSensor(
    val airQuality: Int,
    val co2: Int,
) : Parcelable
