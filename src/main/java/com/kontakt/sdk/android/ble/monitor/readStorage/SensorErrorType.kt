/*
 * Sensor error kinds reported in stored entries, decoded from raw integers.
 */
package com.kontakt.sdk.android.ble.monitor.readStorage

/**
 * Describes [ReadStorageEntry.errors] value.
 *
 */
enum class SensorErrorType {
    NoError,
    NoMeasurementOrBusError,
    ProbeDisconnected,
    Other,
    ;

    companion object {
        /**
         * Maps 0 to 3 in declaration order, so 2 gives ProbeDisconnected, and other values return
         * null.
         */
        fun fromValue(value: Int): SensorErrorType? {
            return when (value) {
                0 -> NoError
                1 -> NoMeasurementOrBusError
                2 -> ProbeDisconnected
                3 -> Other
                else -> null
            }
        }
    }
}
