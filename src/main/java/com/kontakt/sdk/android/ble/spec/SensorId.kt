/*
 * Sensor identifiers keyed by sparse integer ids.
 */
package com.kontakt.sdk.android.ble.spec

enum class SensorId(val id: Int) {
    HwError(0),
    TemperatureInternal(1),
    TemperatureInternalProbe1(2),
    TemperatureInternalProbe2(3),
    Humidity(4),
    Button1(10),
    InternalState(127);

    companion object {
        /**
         * Ids skip values, so the lookup matches on id and not on ordinal. For example, fromId(10)
         * gives Button1, and fromId(5) throws.
         */
        fun fromId(id: Int) =
            entries.firstOrNull { it.id == id } ?: error("Invalid id!")
    }
}
