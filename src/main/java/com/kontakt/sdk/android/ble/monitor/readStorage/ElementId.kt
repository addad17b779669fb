/*
 * Identifiers for stored monitoring values, each tied to a numeric id, and fromId maps a raw id
 * back to its constant.
 */
package com.kontakt.sdk.android.ble.monitor.readStorage

/**
 * Possible monitoring data that can be stored in [ReadStorageEntry]
 *
 * @see [ChecksumElement]
 * @see [DataFormat]
 * @see [TimestampElement]
 */

enum class ElementId(val id: Int) {
    Timestamp(0),
    TemperatureSensor0(1),
    TemperatureSensor1(2),
    TemperatureSensor2(3),
    Humidity0(4),
    Pressure(5),
    DoorSensor(6),
    SensorOobAlarms(9),
    SensorErrAlarms(10),
    Errors(11),
    ChSum(12),
    MonitorState(13),
    ;

    companion object {
        /**
         * Searches the entries one by one, so fromId(9) gives SensorOobAlarms, while an unknown id
         * such as 7 throws IllegalStateException.
         */
        fun fromId(id: Int): ElementId {
            return entries.toTypedArray().firstOrNull { it.id == id }
                ?: error("Incorrect id!")
        }
    }
}
