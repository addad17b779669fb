/*
 * Immutable Parcelable record of one soap dispenser telemetry reading; @Parcelize generates the
 * Parcel write and read code from these constructor properties.
 */
package com.kontakt.sdk.android.ble.spec

import android.os.Parcelable
import java.util.EnumSet
import kotlinx.parcelize.Parcelize

@Parcelize
data class SoapDispenserTelemetry(
    val serialNumber: Int,
    val charge: Int,
    val activationsInThousands: Int,
    val activationsExact: Int,
    val refillsInThirties: Int,
    val status: EnumSet<DispenserStatus>,
    val config: DispenserConfiguration,
    val dispenseBreakDurationS: Int,
    val distributorCode: Int,
) : Parcelable
