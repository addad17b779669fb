package com.kontakt.sdk.android.common.model

/**
 * A firmware release, named as the cloud keeps it.
 */
data class Firmware(val name: String, val version: String)
