/*
 * Defines three status kinds, one of them for firmware upgrade errors.
 */
package com.kontakt.sdk.android.common.model

/**
 * Current type of device status.
 */
enum class DeviceStatusType {
    FIRMWARE_UPGRADE_ERROR,
    INFO,
    ERROR
}
