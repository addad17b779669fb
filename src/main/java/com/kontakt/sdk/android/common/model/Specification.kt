package com.kontakt.sdk.android.common.model

/**
 * Whether a device speaks the standard or the secure protocol.
 */
enum class Specification {
    STANDARD,
    SECURE,
}
