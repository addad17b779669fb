/*
 * Parcelable record, generated by Parcelize, of a people count, detection age in seconds, and x
 * and y lists.
 */
package com.kontakt.sdk.android.ble.spec

import kotlinx.parcelize.Parcelize
import android.os.Parcelable

@Parcelize
internal data class PeopleCoordinates(
    val peopleCount: Int,
    val secondsSinceDetection: Int,
    val xs: List<Int>,
    val ys: List<Int>,
) : Parcelable
