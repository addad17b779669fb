/*
 * Declares Retrofit endpoints for triggers: query-filtered reads with an optional ETag, and
 * form-encoded create, update and delete, each in a Call and a suspending form.
 */
package com.kontakt.sdk.android.cloud.api.service

import com.kontakt.sdk.android.cloud.response.paginated.Triggers
import com.kontakt.sdk.android.common.model.Trigger
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface TriggersService {

    /**
     * getTrigger sends the same GET /trigger request as getTriggers and returns the same paginated
     * Triggers, so narrowing the result to one trigger depends entirely on the query parameters.
     */
    @GET("/trigger")
    fun getTrigger(@QueryMap params: Map<String, String>): Call<Triggers>

    @GET("/trigger")
    fun getTriggers(@QueryMap params: Map<String, String>): Call<Triggers>

    @GET("/trigger")
    fun getTriggers(@QueryMap params: Map<String, String>,
                    @Header("If-None-Match") eTag: String): Call<Triggers>

    @FormUrlEncoded
    @POST("/trigger/create")
    fun create(@FieldMap params: Map<String, String>): Call<Trigger>

    /**
     * Call<Void> discards any reply body, so success has to be read from the response status.
     */
    @FormUrlEncoded
    @POST("/trigger/update")
    fun update(@FieldMap params: Map<String, String>): Call<Void>

    @FormUrlEncoded
    @POST("/trigger/delete")
    fun delete(@FieldMap params: Map<String, String>): Call<Void>

    @GET("/trigger")
    suspend fun getTriggerSuspending(@QueryMap params: Map<String, String>): Triggers

    @GET("/trigger")
    suspend fun getTriggersSuspending(@QueryMap params: Map<String, String>): Triggers

    @GET("/trigger")
    suspend fun getTriggersSuspending(@QueryMap params: Map<String, String>,
                                      @Header("If-None-Match") eTag: String): Triggers

    @FormUrlEncoded
    @POST("/trigger/create")
    suspend fun createSuspending(@FieldMap params: Map<String, String>): Trigger

    /**
     * Response<Unit> keeps non-2xx replies as values instead of throwing, unlike createSuspending,
     * which throws an HttpException on them.
     */
    @FormUrlEncoded
    @POST("/trigger/update")
    suspend fun updateSuspending(@FieldMap params: Map<String, String>): Response<Unit>

    @FormUrlEncoded
    @POST("/trigger/delete")
    suspend fun deleteSuspending(@FieldMap params: Map<String, String>): Response<Unit>
}
