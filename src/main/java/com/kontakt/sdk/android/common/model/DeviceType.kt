package com.kontakt.sdk.android.common.model

/**
 * Kinds of devices the cloud keeps.
 */
enum class DeviceType {
    BEACON,
    GATEWAY,
}
