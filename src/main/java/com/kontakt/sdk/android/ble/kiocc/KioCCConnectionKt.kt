/*
 * Declares a file-private tag string naming the connection class.
 */
@file:JvmName("KioCCConnectionKt")

package com.kontakt.sdk.android.ble.kiocc

private const val TAG = "KioCCConnection"

/**
 * How long a request waits for the device to answer before the listener hears "Timeout".
 */
internal const val TIMEOUT_MILLIS = 10_000L
