@file:JvmName("CborMapper")

package com.kontakt.sdk.android.ble.cbor

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.dataformat.cbor.CBORFactory

/**
 * The one mapper that decodes CBOR answers from devices; properties a class does not know are
 * skipped.
 */
@JvmField
val cborMapper: ObjectMapper = ObjectMapper(CBORFactory())
    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

fun getCborMapper(): ObjectMapper = cborMapper
