/*
 * Posts batches of telemetry events to /event/telemetry as a serialized request body, in a basic
 * and a full event shape, each as a Call or a suspend function.
 */
package com.kontakt.sdk.android.cloud.api.service

import com.kontakt.sdk.android.common.model.BasicTelemetryCollectEvent
import com.kontakt.sdk.android.common.model.FullTelemetryCollectEvent
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Keeps the List parameter types free of Java wildcards, so Retrofit's converter sees a List of
 * the exact event type.
 */
@JvmSuppressWildcards
interface TelemetryCollectEventService {

    @POST("/event/telemetry")
    fun collectBasicTelemetry(@Body telemetryEventPacket: List<BasicTelemetryCollectEvent>): Call<Void>

    @POST("/event/telemetry")
    fun collectFullTelemetry(@Body events: List<FullTelemetryCollectEvent>): Call<Void>

    @POST("/event/telemetry")
    suspend fun collectBasicTelemetrySuspending(
        @Body telemetryEventPacket: List<BasicTelemetryCollectEvent>
    ): Response<Unit>

    @POST("/event/telemetry")
    suspend fun collectFullTelemetrySuspending(
        @Body events: List<FullTelemetryCollectEvent>
    ): Response<Unit>
}
