/*
 * A Parcelable shape keyed by a UUID, whose ordered vertex list Gson reads from the JSON key
 * "polygon".
 */
package com.kontakt.sdk.android.common.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.UUID
import kotlinx.parcelize.Parcelize

@Parcelize
data class Polygon(
    @SerializedName("id")
    val id: UUID,
    @SerializedName("polygon")
    val polygon: List<PolygonPoint>
) : Parcelable
