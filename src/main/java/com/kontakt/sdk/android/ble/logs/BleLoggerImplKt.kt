/*
 * Holds the shared constants for the logging requests: CBOR message and request ids, log-level
 * values and key, and the prolong period in milliseconds.
 */
@file:JvmName("BleLoggerImplKt")

package com.kontakt.sdk.android.ble.logs

internal const val TAG = "BleLogger"

internal const val PROLONG_INTERVAL = 15000L

internal const val BLE_MID_LOG_TYPE = 0x201
internal const val ENABLE_LOG_MESSAGE_ID = 0x202
internal const val PROLONG_MESSAGE_ID = 0x301
internal const val ENABLE_LOG_LVL_ON = 0
internal const val ENABLE_LOG_LVL_OFF = 255
internal const val BLE_LOG_LEVEL = "lvl"
