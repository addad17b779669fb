/*
 * Holds the start marker, map keys, rid range and CBOR mapper shared when encoding KioCC requests.
 */
@file:JvmName("KioCCRequestKt")

package com.kontakt.sdk.android.ble.kiocc

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.dataformat.cbor.CBORFactory

internal const val START_BYTE: Byte = 0x01
internal const val MESSAGE_ID_PARAM = "mid"
const val REQUEST_ID_PARAM = "rid"
internal val RANDOM_ID_RANGE = 1..0xFFFE
internal val requestObjectMapper = ObjectMapper(CBORFactory())
