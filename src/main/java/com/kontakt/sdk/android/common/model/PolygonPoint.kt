/*
 * A Parcelable integer vertex used by Polygon, with Gson reading its coordinates from the JSON
 * keys "x" and "y".
 */
package com.kontakt.sdk.android.common.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class PolygonPoint(
    @SerializedName("x")
    val x: Int,
    @SerializedName("y")
    val y: Int
) : Parcelable
