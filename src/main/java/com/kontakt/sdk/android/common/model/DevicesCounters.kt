package com.kontakt.sdk.android.common.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Data class representing response containing devices counters
 */
@Parcelize
data class DevicesCounters(
        /**
         * Number of user's private devices
         */
        @SerializedName("private")
        val privateDevicesCount: Int,
        /**
         * Number of user's shared devices
         */
        @SerializedName("shared")
        val sharedDevicesCount: Int,
        /**
         * Number of user's devices shared with them
         */
        @SerializedName("sharedWithMe")
        val sharedWithMeDevicesCount: Int) : Parcelable
