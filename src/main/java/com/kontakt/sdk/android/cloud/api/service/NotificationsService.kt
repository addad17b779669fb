/*
 * Registers a token by POSTing form fields to /notification/register, either through a Call<Void>
 * or through a suspend function whose Response<Unit> exposes the status without a body.
 */
package com.kontakt.sdk.android.cloud.api.service

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface NotificationsService {

    @FormUrlEncoded
    @POST("/notification/register")
    fun registerToken(@FieldMap params: Map<String, String>): Call<Void>

    @FormUrlEncoded
    @POST("/notification/register")
    suspend fun registerTokenSuspending(@FieldMap params: Map<String, String>): Response<Unit>
}
