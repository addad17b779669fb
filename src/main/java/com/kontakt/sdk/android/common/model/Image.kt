/*
 * Gson-mapped image record: capture time, base64-encoded image variants and recognition polygons.
 */
package com.kontakt.sdk.android.common.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.kontakt.sdk.android.cloud.adapter.UTCDateConverter
import java.util.Date

/**
 * Capture time is read through UTCDateConverter, and every field except recognitionBoxes is
 * nullable.
 */
data class Image(
        @JsonAdapter(UTCDateConverter::class)
        @SerializedName("captured") val captureTime: Date?,
        @SerializedName("content") val pngBase64 : String?,
        @SerializedName("raw") val rawBase64: String?,
        @SerializedName("calibration") val calibrationBase64: String?,
        @SerializedName("recognitionBoxes") val recognitionBoxes: List<Polygon>)
