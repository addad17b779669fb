/*
 * Carries one probe slot's reported state, deserialized from the short keys det, err, val and sn;
 * value and serial number may be null.
 */
package com.kontakt.sdk.android.ble.spec

import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.parcelize.Parcelize

@Parcelize
data class SlotState(
    @JsonProperty("det")
    val slotDetection: SlotDetection,
    @JsonProperty("err")
    val sensorError: SensorErrorCode,
    @JsonProperty("val")
    val value: Float?,
    @JsonProperty("sn")
    val serialNumber: String?
) : Parcelable
