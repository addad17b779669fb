package com.kontakt.sdk.android.ble.spec

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Acceleration on the three axes, in the units the device reports.
 */
@Parcelize
data class Acceleration(
    val x: Int,
    val y: Int,
    val z: Int,
) : Parcelable
