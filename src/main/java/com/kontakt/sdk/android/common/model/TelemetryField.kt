package com.kontakt.sdk.android.common.model

/**
 * Names as the cloud sends them; fromString gives null for a name it does not know.
 */
enum class TelemetryField {
    BATTERY_LEVEL,
    TEMPERATURE,
    LIGHT_SENSOR,
    ACCELERATION,
    HUMIDITY,
    ;

    companion object {
        @JvmStatic
        fun fromString(name: String): TelemetryField? = entries.firstOrNull { it.name == name }
    }
}
