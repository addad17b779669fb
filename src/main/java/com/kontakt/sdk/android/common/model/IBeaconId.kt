package com.kontakt.sdk.android.common.model

import java.util.UUID

/**
 * An iBeacon identifier: proximity UUID, major and minor.
 */
data class IBeaconId(val proximity: UUID?, val major: Int, val minor: Int) {
    companion object {
        @JvmStatic
        fun of(proximity: UUID?, major: Int, minor: Int) = IBeaconId(proximity, major, minor)
    }
}
