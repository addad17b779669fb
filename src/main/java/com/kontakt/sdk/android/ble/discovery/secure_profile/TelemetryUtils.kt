/*
 * Parses raw telemetry byte arrays into sensor state and alarm report objects, and wraps scan
 * response bytes into a Base64 string. toSensorState walks variable-length sensor entries after a
 * two-byte prefix and relies on the private readSensorValue, calculateTemperature and
 * readSensorError helpers. toSensorAlarmReport reads fixed positions instead. The functions share
 * no state, and each one works only on the array it is given.
 */
@file:JvmName("TelemetryUtils")

package com.kontakt.sdk.android.ble.discovery.secure_profile

import com.kontakt.sdk.android.ble.discovery.FrameDataType
import com.kontakt.sdk.android.ble.spec.Sensor
import com.kontakt.sdk.android.ble.spec.SensorAlarmReport
import com.kontakt.sdk.android.ble.spec.SensorAlarmState
import com.kontakt.sdk.android.ble.spec.SensorAlarmType
import com.kontakt.sdk.android.ble.spec.SensorErrorCode
import com.kontakt.sdk.android.ble.spec.SensorId
import com.kontakt.sdk.android.ble.spec.SensorState
import com.kontakt.sdk.android.common.util.ConversionUtils
import java.util.Base64

/*
 * Utility functions for parsing telemetry related data.
 */

/**
 * Masks used when parsing the sensor and alarm data.
 */
private const val ERROR_MASK = 0x80
/**
 * Keeps the low four bits of the second alarm byte as the type; the high four bits are shifted out
 * separately as the state, so 0x23 gives state 2 and type 3.
 */
private const val ALARM_TYPE_MASK = 0x0F
/**
 * Keeps the low four bits of the third alarm byte as the sensor id.
 */
private const val SENSOR_ID_MASK = 0x0F

/**
 * Primary method for parsing the [ByteArray] to obtain [SensorState] object as an output of a process.
 */
fun ByteArray.toSensorState(): SensorState {
    /**
     * Position of the current sensor entry; sensor entries start after the header and the age byte.
     */
    var index = 2

    /**
     * Actual age of the sensor state.
     */
    val age = ConversionUtils.asInt(this[1])

    /**
     * List of sensors that we are using to save the sensor data.
     */
    val sensors = mutableListOf<Sensor>()

    // Stops one byte before the end so that every id byte has at least one byte after it. Example:
    // for 8 bytes, value entries at 2 and 5 (three bytes each) leave index 8 and the loop ends,
    // while an error entry at 2 moves on to 4.
    while (index < this.size - 1) {
        // The top bit flags an error and the low seven bits carry the id, so 0x85 gives an error
        // flag with id 5 and 0x05 gives id 5 without an error.
        val statusAndSensorId = ConversionUtils.asInt(this[index])
        /*
         * Getting the [ID] of the sensor from the masked incoming [Byte] from previous step.
         */
        val sensorId = SensorId.fromId(statusAndSensorId and 0x7F)
        /*
         * Calculating the status of the sensor which as a [Boolean] is describing if there is an error for the
         * requested sensor.
         */
        val status = (statusAndSensorId and ERROR_MASK) != 0

        // Each entry gets either a value or an error: an error flag yields a null value and an
        // error code, and otherwise the value is read and error stays null.
        sensors.add(
            Sensor(
                value = if (status) null else readSensorValue(sensorId, index + 1, this),
                sensorId = sensorId,
                errorCode = if (status) readSensorError(this, index + 1) else null,
            ),
        )
        // Humidity values and error codes take one byte, other values take two.
        index += if (sensorId == SensorId.Humidity || status) 2 else 3
    }
    return SensorState(
        age = age,
        sensors = sensors,
    )
}

/**
 * The method that is responsible for parsing the incoming [ByteArray] from Notification frame and mapping it to the
 * [SensorAlarmReport] object.
 */
fun ByteArray.toSensorAlarmReport(): SensorAlarmReport {
    /**
     * Calculate the state value of the alarm report.
     */
    val state = SensorAlarmState.fromValue(ConversionUtils.asInt(this[1]) shr 4)
    /**
     * Calculate the type value of the alarm report.
     */
    val type = SensorAlarmType.fromValue(ConversionUtils.asInt(this[1]) and ALARM_TYPE_MASK)
    /**
     * Calculate the ID of the sensor to provide in report.
     */
    val id = SensorId.fromId(ConversionUtils.asInt(this[2]) and SENSOR_ID_MASK)
    /**
     * Get the value of the sensor.
     */
    val sensorValue = ConversionUtils.asInt(this[3])
    /**
     * Calculate the measurement data.
     */
    val measurementData = ConversionUtils.extractSubdata(this, 4, this.size - 4)
    // The measurement bytes from offset 4 to the end are reversed before conversion, so the last
    // received byte becomes the first byte handed to asInt.
    return SensorAlarmReport(state, type, id, sensorValue, ConversionUtils.asInt(measurementData.reversedArray()))
}

/**
 * Supporting method for calculating the value of the sensor.
 */
private fun readSensorValue(sensorId: SensorId, index: Int, data: ByteArray): Double? = when (sensorId) {
    SensorId.TemperatureInternal, SensorId.TemperatureInternalProbe1, SensorId.TemperatureInternalProbe2 -> {
        // calculateTemperature reverses the two bytes after the id, converts them to an integer
        // and divides by 128, so an integer of 3200 yields 25.0.
        calculateTemperature(data = data, index = index)
    }

    // Humidity is a single byte, which matches the two-byte step the caller takes for it.
    SensorId.Humidity -> ConversionUtils.asInt(data[index]).toDouble()
    // HwError yields no value, so without its error flag such an entry carries neither a value nor
    // an error.
    SensorId.HwError -> null
    SensorId.Button1 -> ConversionUtils.asInt(data[index]).toDouble()
    SensorId.InternalState -> ConversionUtils.asInt(data[index]).toDouble()
}

/**
 * Method for parsing out the temperature data and to provide this value from incoming [ByteArray]
 */
private fun calculateTemperature(data: ByteArray, index: Int,): Double =
    ConversionUtils.asInt(ConversionUtils.extractSubdata(data, index, 2).reversedArray())
        .toDouble() / 128.0

/**
 * Calculating the error code of the sensor data.
 */
private fun readSensorError(data: ByteArray, index: Int,) = SensorErrorCode.fromCode(ConversionUtils.asInt(data[index]))

/**
 * Utility extension method that is pre-processing the existing [ByteArray] to mold the data to be
 * handle the conversion to the [String] value with [Base64] from assumed scan response data.
 */
fun ByteArray.prepareScanData(): String {
    /**
     * Create a new [ByteArray] array containing two [Byte]s - one for the size and the other to mark the scan response data type.
     */
    val scanResponseHeader = byteArrayOf((this.size + 1).toByte(), FrameDataType.SCAN_RESPONSE_SERVICE_DATA.identifier.toByte())
    /**
     * Merge the existing [ByteArray] with newly created array.
     */
    val dataUpdated = ConversionUtils.prependAtBeginning(this, scanResponseHeader)
    /**
     * Return the encoded [String] value from merged array.
     */
    return Base64.getEncoder().encodeToString(dataUpdated)
}
