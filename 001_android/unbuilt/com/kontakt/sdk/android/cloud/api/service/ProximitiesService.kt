/*
 * Lists proximities with GET /proximities, passing filters as query parameters, as a Call or a
 * suspending call.
 */
package com.kontakt.sdk.android.cloud.api.service

import com.kontakt.sdk.android.cloud.response.paginated.Proximities
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.QueryMap

interface ProximitiesService {

    @GET("/proximities")
    fun getProximities(@QueryMap params: Map<String, String>): Call<Proximities>

    @GET("/proximities")
    fun getProximities(@QueryMap params: Map<String, String>,
                       @Header("If-None-Match") eTag: String): Call<Proximities>

    @GET("/proximities")
    suspend fun getProximitiesSuspending(@QueryMap params: Map<String, String>): Proximities

    /**
     * Sending If-None-Match lets the server answer 304, and in this suspending form that non-2xx
     * reply surfaces as an HttpException.
     */
    @GET("/proximities")
    suspend fun getProximitiesSuspending(@QueryMap params: Map<String, String>,
                                         @Header("If-None-Match") eTag: String): Proximities
}
