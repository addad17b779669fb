/*
 * An immutable value pairing a count with its range string, compared by value.
 */
package com.kontakt.sdk.android.common.model

data class DeviceRange(
    val count: Long,
    val range: String
)
