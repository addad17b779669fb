package com.kontakt.sdk.android.common.model

/**
 * Names as the cloud sends them; fromString gives null for a name it does not know.
 */
enum class PacketType {
    IBEACON,
    EDDYSTONE_UID,
    EDDYSTONE_URL,
    EDDYSTONE_TLM,
    KONTAKT,
    TELEMETRY,
    ;

    companion object {
        @JvmStatic
        fun fromString(name: String): PacketType? = entries.firstOrNull { it.name == name }
    }
}
