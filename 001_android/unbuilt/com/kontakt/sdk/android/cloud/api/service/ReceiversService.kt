/*
 * Declares Retrofit endpoints for receivers: listing with query filters and an optional ETag, plus
 * form-encoded create, update and delete, each available as a Call and as a suspend function.
 */
package com.kontakt.sdk.android.cloud.api.service

import com.kontakt.sdk.android.cloud.response.paginated.Receivers
import com.kontakt.sdk.android.common.model.Receiver
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface ReceiversService {

    @GET("/receiver")
    fun getReceivers(@QueryMap params: Map<String, String>): Call<Receivers>

    @GET("/receiver")
    fun getReceivers(@QueryMap params: Map<String, String>,
                     @Header("If-None-Match") eTag: String): Call<Receivers>

    /**
     * Create sends the fields as an application/x-www-form-urlencoded body and parses the reply
     * into the created Receiver.
     */
    @FormUrlEncoded
    @POST("/receiver/create")
    fun createReceiver(@FieldMap params: Map<String, String>): Call<Receiver>

    /**
     * Update and delete return the reply as a String, not parsed into a model.
     */
    @FormUrlEncoded
    @POST("/receiver/update")
    fun updateReceiver(@FieldMap params: Map<String, String>): Call<String>

    @FormUrlEncoded
    @POST("/receiver/delete")
    fun deleteReceiver(@FieldMap params: Map<String, String>): Call<String>

    @GET("/receiver")
    suspend fun getReceiversSuspending(@QueryMap params: Map<String, String>): Receivers

    @GET("/receiver")
    suspend fun getReceiversSuspending(@QueryMap params: Map<String, String>,
                                       @Header("If-None-Match") eTag: String): Receivers

    @FormUrlEncoded
    @POST("/receiver/create")
    suspend fun createReceiverSuspending(@FieldMap params: Map<String, String>): Receiver

    @FormUrlEncoded
    @POST("/receiver/update")
    suspend fun updateReceiverSuspending(@FieldMap params: Map<String, String>): String

    /**
     * A non-2xx reply to this suspending delete throws an HttpException rather than returning a
     * String.
     */
    @FormUrlEncoded
    @POST("/receiver/delete")
    suspend fun deleteReceiverSuspending(@FieldMap params: Map<String, String>): String
}
