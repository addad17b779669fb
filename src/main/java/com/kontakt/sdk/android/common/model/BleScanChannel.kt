package com.kontakt.sdk.android.common.model

/**
 * Defines what BLE advertising channels should be scanned.
 *
 * Bluetooth Advertising Channels:
 * According to the Bluetooth specification there are 3 channels reserved for Low Energy devices:
 *
 * Channel 37 - 2402 MHz, center frequency
 * Channel 38 - 2426 MHz, center frequency
 * Channel 39 - 2480 MHz, center frequency
 *
 */
enum class BleScanChannel(val value: Int) {
    /**
     * All BLE advertising channels
     */
    ALL(0),

    /**
     * 2402 MHz
     */
    CHANNEL_37(37),

    /**
     * 2426 MHz
     */
    CHANNEL_38(38),

    /**
     * 2480 MHz
     */
    CHANNEL_39(39)
}
