/*
 * Holds one typed value read from device storage, with each variant fixing its own ElementId tag;
 * the sealed hierarchy lets a when over StorageData cover every variant without an else branch.
 */
package com.kontakt.sdk.android.ble.monitor.readStorage

/**
 * Callers never pass elementId; each subclass supplies it in its constructor call.
 */
internal sealed class StorageData(val elementId: ElementId) {
    data class Errors(val value: SensorErrorType?) : StorageData(ElementId.Errors)
    data class TemperatureSensor0(val value: Double) : StorageData(ElementId.TemperatureSensor0)
    data class TemperatureSensor1(val value: Double) : StorageData(ElementId.TemperatureSensor1)
    data class TemperatureSensor2(val value: Double) : StorageData(ElementId.TemperatureSensor2)
    data class HumiditySensor0(val value: Int) : StorageData(ElementId.Humidity0)
    data class Timestamp(val value: Long) : StorageData(ElementId.Timestamp)
    data class CheckSum(val value: Int) : StorageData(ElementId.ChSum)
    data class SensorOobAlarms(val value: SensorOobAlarmsType?) : StorageData(ElementId.SensorOobAlarms)
    data class SensorErrAlarms(val value: SensorErrAlarmsType?) : StorageData(ElementId.SensorErrAlarms)
    data class MonitorState(val value: MonitorStateType) : StorageData(ElementId.MonitorState)
}
