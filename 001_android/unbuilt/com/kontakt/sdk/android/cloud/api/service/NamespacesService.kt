/*
 * Lists namespaces with GET /namespaces, as a Call or a suspending call, optionally conditional on
 * an ETag. The leading slash makes Retrofit resolve the path against the base URL's host and drop
 * any path prefix the base URL has.
 */
package com.kontakt.sdk.android.cloud.api.service

import com.kontakt.sdk.android.cloud.response.paginated.Namespaces
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.QueryMap

interface NamespacesService {

    @GET("/namespaces")
    fun getNamespaces(@QueryMap params: Map<String, String>): Call<Namespaces>

    @GET("/namespaces")
    fun getNamespaces(@QueryMap params: Map<String, String>,
                      @Header("If-None-Match") eTag: String): Call<Namespaces>

    @GET("/namespaces")
    suspend fun getNamespacesSuspending(@QueryMap params: Map<String, String>): Namespaces

    @GET("/namespaces")
    suspend fun getNamespacesSuspending(@QueryMap params: Map<String, String>,
                                        @Header("If-None-Match") eTag: String): Namespaces
}
