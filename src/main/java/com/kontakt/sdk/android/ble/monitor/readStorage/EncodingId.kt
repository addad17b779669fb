/*
 * Value encodings for stored data, each carrying its byte width, so U32 takes 4.
 */
package com.kontakt.sdk.android.ble.monitor.readStorage

/**
 * Possible encoding for monitoring data that can be stored in [ReadStorageEntry]
 *
 * @see [DataFormat]
 */
enum class EncodingId(val length: Int) {
    U32(4),
    U16(2),
    U8(1),
    Q9_7(2),
}
