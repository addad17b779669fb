/*
 * Alarm lifecycle states, each tied to the integer it is decoded from.
 */
package com.kontakt.sdk.android.ble.spec

enum class SensorAlarmState(val value: Int) {
    Inactive(0),
    Active(1),
    Acknowledged(2),
    Resolved(3);

    companion object {
        /**
         * Searches entries linearly. An unmatched value such as 4 throws IllegalStateException.
         */
        fun fromValue(value: Int) =
            entries.firstOrNull { it.value == value } ?: error("Invalid value!")
    }
}
