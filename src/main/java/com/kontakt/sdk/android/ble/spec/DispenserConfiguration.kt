package com.kontakt.sdk.android.ble.spec

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Dispensing settings of a soap dispenser.
 */
@Parcelize
data class DispenserConfiguration(
    val doseSize: Int,
    val doseCount: Int,
) : Parcelable
