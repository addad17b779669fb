package com.kontakt.sdk.android.common.model

/**
 * Device group.
 */
data class DeviceGroup(val count: Int, val group: List<String>)
