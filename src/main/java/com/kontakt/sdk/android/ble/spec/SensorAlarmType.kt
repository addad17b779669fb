/*
 * Alarm categories keyed by integer values that start at 1.
 */
package com.kontakt.sdk.android.ble.spec

enum class SensorAlarmType(val value: Int) {
    MeasurementOOB(1),
    SensorError(2),
    HardwareError(3);

    companion object {
        /**
         * Zero has no entry, so fromValue(0) throws IllegalStateException.
         */
        fun fromValue(value: Int) =
            entries.firstOrNull { it.value == value } ?: error("Invalid value!")
    }
}
