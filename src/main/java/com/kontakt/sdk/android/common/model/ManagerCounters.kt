/*
 * A Parcelable wrapper whose only field holds device counters read from the JSON key "devices".
 */
package com.kontakt.sdk.android.common.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class ManagerCounters(
    @SerializedName("devices")
    val devicesCounters: DevicesCounters
) : Parcelable
