package com.kontakt.sdk.android.common.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Represents current location of the device.
 */
@Parcelize
data class DeviceLocation(
    val campusId: Long?,
    val campusName: String?,
    val buildingId: Long?,
    val buildingName: String?,
    val floorId: Long?,
    val floorName: String?,
    val roomId: Long?,
    val roomName: String?
) : Parcelable
