/*
 * Alarm states for sensor error alarms in stored entries, decoded from raw integers.
 */
package com.kontakt.sdk.android.ble.monitor.readStorage

/**
 * Describes [ReadStorageEntry.sensorErrAlarms] value.
 *
 */
enum class SensorErrAlarmsType {
    Inactive,
    Active,
    Acked,
    Resolved,
    ;

    companion object {
        /**
         * Maps 0 to 3 in declaration order, and any other value, such as 4 or -1, gives null.
         */
        fun fromValue(value: Int): SensorErrAlarmsType? {
            return when (value) {
                0 -> Inactive
                1 -> Active
                2 -> Acked
                3 -> Resolved
                else -> null
            }
        }
    }
}
