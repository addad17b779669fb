package com.kontakt.sdk.android.common.model

/**
 * Names as the cloud sends them; fromString gives null for a name it does not know.
 */
enum class PowerSavingFeature {
    MOVE_SUSPEND,
    LIGHT_SENSOR,
    RTC_SCHEDULER,
    ;

    companion object {
        @JvmStatic
        fun fromString(name: String): PowerSavingFeature? = entries.firstOrNull { it.name == name }
    }
}
