/*
 * Alarm states for SensorOobAlarms entries, decoded from raw integers.
 */
package com.kontakt.sdk.android.ble.monitor.readStorage

/**
 * Describes [ReadStorageEntry.sensorOobAlarms] value.
 *
 */
enum class SensorOobAlarmsType {
    Inactive,
    Active,
    Acked,
    Resolved,
    ;

    companion object {
        /**
         * Values 0 to 3 follow declaration order, so 3 gives Resolved, and anything else yields
         * null instead of throwing.
         */
        fun fromValue(value: Int): SensorOobAlarmsType? {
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
