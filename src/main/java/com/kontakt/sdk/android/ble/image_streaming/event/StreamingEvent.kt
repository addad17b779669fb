/*
 * Sealed root of streaming events, so a when over its subclasses can be exhaustive.
 */
package com.kontakt.sdk.android.ble.image_streaming.event

sealed class StreamingEvent
