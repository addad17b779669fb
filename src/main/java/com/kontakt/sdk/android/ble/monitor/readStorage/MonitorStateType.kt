/*
 * Monitor states that a stored entry can report, with no explicit numeric codes.
 */
package com.kontakt.sdk.android.ble.monitor.readStorage

/**
 * Describes [ReadStorageEntry.monitorState] value.
 *
 */
enum class MonitorStateType {
    Sleep,
    Paused,
    Arming,
    Armed,
    Halted,
}
