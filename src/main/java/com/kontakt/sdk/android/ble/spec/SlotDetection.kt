/*
 * Turns an integer detection code from deserialized data into an enum constant by declaration
 * position.
 */
package com.kontakt.sdk.android.ble.spec

import com.fasterxml.jackson.annotation.JsonCreator

enum class SlotDetection {
    Empty, Digital, Analog;

    companion object {
        @JsonCreator
        @JvmStatic
        fun fromOrdinal(ordinal: Int): SlotDetection {
            // Out-of-range codes throw.
            return SlotDetection.entries[ordinal]
        }
    }
}
