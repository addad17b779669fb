/*
 * Sensor error codes that Jackson decodes from JSON integers.
 */
package com.kontakt.sdk.android.ble.spec

import com.fasterxml.jackson.annotation.JsonCreator

enum class SensorErrorCode(val code: Int) {
    NoError(0),
    NoMeasurementDone(1),
    ProbeDisconnected(2);

    companion object {
        /**
         * JvmStatic makes this a static factory that Jackson can call. For example, 2 maps to
         * ProbeDisconnected, and any unknown code throws, which fails deserialization.
         */
        @JsonCreator
        @JvmStatic
        fun fromCode(code: Int) =
            entries.firstOrNull { it.code == code } ?: error("Invalid code!")
    }
}
