/*
 * Decodes CBOR bytes into a StorageResponse through getCborMapper, and Java callers reach it as
 * ReadStorageUtils.
 */
@file:JvmName("ReadStorageUtils")

package com.kontakt.sdk.android.ble.monitor.readStorage

import com.kontakt.sdk.android.ble.cbor.getCborMapper

internal fun ByteArray.toReadStorageResponse(): StorageResponse {
    return getCborMapper().readValue(this, StorageResponse::class.java)
}
