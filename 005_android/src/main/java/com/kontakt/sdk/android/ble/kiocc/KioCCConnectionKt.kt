/*
 * Declares a file-private tag string naming the connection class.
 */
@file:JvmName("KioCCConnectionKt")

package com.kontakt.sdk.android.ble.kiocc

private const val TAG = "KioCCConnection"
