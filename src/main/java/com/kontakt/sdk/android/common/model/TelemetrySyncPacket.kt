/*
 * Bundles TelemetrySyncEvent records with a version and their source's id and type.
 */
package com.kontakt.sdk.android.common.model

data class TelemetrySyncPacket(
    val version: Int,
    val sourceId: String,
    val sourceType: String,
    val events: List<TelemetrySyncEvent>
)
