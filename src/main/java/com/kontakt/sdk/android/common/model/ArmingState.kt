/*
 * Defines three arming values: armed, paused and halted.
 */
package com.kontakt.sdk.android.common.model

/**
 * Represents the current state of device arming.
 */
enum class ArmingState {
    ARMED,
    PAUSED,
    HALTED
}
