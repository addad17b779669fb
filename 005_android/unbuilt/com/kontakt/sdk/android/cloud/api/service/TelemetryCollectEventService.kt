/*
 * Uploads telemetry events as request bodies, either as lists of basic or full events or as one
 * TelemetrySyncPacket, ignoring every reply body.
 */
package com.kontakt.sdk.android.cloud.api.service

import com.kontakt.sdk.android.common.model.BasicTelemetryCollectEvent
import com.kontakt.sdk.android.common.model.FullTelemetryCollectEvent
import com.kontakt.sdk.android.common.model.TelemetrySyncPacket
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Keeps List parameters free of wildcard types so Retrofit's converter sees the exact element
 * type.
 */
@JvmSuppressWildcards
interface TelemetryCollectEventService {

    @POST("/event/telemetry")
    fun collectBasicTelemetry(@Body telemetryEventPacket: List<BasicTelemetryCollectEvent>): Call<Void>

    @POST("/event/telemetry")
    suspend fun collectBasicTelemetrySuspending(@Body telemetryEventPacket: List<BasicTelemetryCollectEvent>): Response<Unit>

    @POST("/event/telemetry")
    fun collectFullTelemetry(@Body events: List<FullTelemetryCollectEvent>): Call<Void>

    /**
     * Without a leading slash this path resolves relative to the base URL's path, while the other
     * paths start at the host root.
     */
    @POST("event/collect")
    fun collectTelemetry(@Body body: TelemetrySyncPacket): Call<Void>
}
