/*
 * Shared log tag, the prolong period in milliseconds and the CBOR keys of device log entries.
 */
@file:JvmName("BleLoggerImplKt")

package com.kontakt.sdk.android.ble.logs

internal const val TAG = "BleLogger"
internal const val PROLONG_INTERVAL = 15_000L

internal const val BLE_LOG_STAMP = "stamp"
internal const val BLE_LOG_MESSAGE = "msg"
