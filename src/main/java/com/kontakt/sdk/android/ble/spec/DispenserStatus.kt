package com.kontakt.sdk.android.ble.spec

/**
 * Status flags of a soap dispenser.
 */
enum class DispenserStatus {
    LOW_BATTERY,
    LOW_SOAP,
    JAMMED,
}
