package com.kontakt.sdk.android.cloud.api.service

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Streaming

/**
 * Firmware files kept in the cloud.
 */
interface FirmwaresService {

    @Streaming
    @GET("/firmware/{name}/{version}/data")
    fun getFirmwareData(@Path("name") name: String, @Path("version") version: String): Call<ResponseBody>

    @Streaming
    @GET("/firmware/{name}/{version}/data")
    suspend fun getFirmwareDataSuspending(@Path("name") name: String, @Path("version") version: String): ResponseBody
}
