package com.kontakt.sdk.android.common.model

/**
 * Device models, with the code a device advertises for its model; a few of them decide how a
 * secure config is written.
 */
enum class Model(val code: Int) {
    SMART_BEACON(1),
    BEACON_PRO(2),
    GATEWAY(3),
    PORTAL_LIGHT(4),
    PORTAL_LIGHT_2(5),
    PORTAL_LIGHT_2S(6),
    TEMPERATURE_MONITOR_LITE(7),
    TEMPERATURE_MONITOR_PRO(8),
    ;

    companion object {
        /**
         * The model advertised under the code, or null for a code no model has.
         */
        @JvmStatic
        fun fromCode(code: Byte): Model? = entries.firstOrNull { it.code == code.toInt() }
    }
}
