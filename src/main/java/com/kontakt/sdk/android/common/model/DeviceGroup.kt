package com.kontakt.sdk.android.common.model

/**
 * List of grouped device ids
 */
data class DeviceGroup(val count: Int, val group: List<String>)
