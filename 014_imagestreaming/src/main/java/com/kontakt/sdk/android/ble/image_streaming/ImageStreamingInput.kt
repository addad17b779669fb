package com.kontakt.sdk.android.ble.image_streaming

sealed class ImageStreamingInput {

    data class RawImage(
        val existingCalibration: ByteArray,
    ) : ImageStreamingInput() {

        /**
         * Hashes the array's contents, since a data class's default hashCode uses the array's
         * identity.
         */
        override fun hashCode(): Int {
            return existingCalibration.contentHashCode()
        }
    }

    data object Calibration : ImageStreamingInput()

    data object Recalibration : ImageStreamingInput()
}
