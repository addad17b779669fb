package com.kontakt.sdk.android.cloud.api.service

import com.kontakt.sdk.android.cloud.response.paginated.Configs
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.QueryMap

/**
 * Configurations waiting in the cloud to be applied to devices.
 */
interface ConfigsService {

    @GET("/config")
    fun getConfigs(@QueryMap params: Map<String, String>): Call<Configs>

    @GET("/config")
    suspend fun getConfigsSuspending(@QueryMap params: Map<String, String>): Configs
}
