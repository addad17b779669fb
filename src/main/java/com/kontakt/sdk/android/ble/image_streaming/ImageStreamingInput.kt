package com.kontakt.sdk.android.ble.image_streaming

sealed class ImageStreamingInput {

    data class RawImage(
        val existingCalibration: ByteArray,
    ) : ImageStreamingInput() {

        /**
         * Compares and hashes the array's contents, since a data class's default equals and
         * hashCode use the array's identity.
         */
        override fun equals(other: Any?): Boolean {
            return other is RawImage && existingCalibration.contentEquals(other.existingCalibration)
        }

        override fun hashCode(): Int {
            return existingCalibration.contentHashCode()
        }
    }

    data object Calibration : ImageStreamingInput()

    data object Recalibration : ImageStreamingInput()
}
