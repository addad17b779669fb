/*
 * Declares Retrofit endpoints for manager records: reads filtered through the query string,
 * form-encoded create, update and delete, and overloads that send an If-None-Match ETag. Each
 * endpoint appears twice, once returning a Call and once as a suspend function, with the same path
 * and parameters.
 */
package com.kontakt.sdk.android.cloud.api.service

import com.kontakt.sdk.android.cloud.response.paginated.Managers
import com.kontakt.sdk.android.common.model.Manager
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface ManagersService {

    /**
     * The id is URL-encoded into the path, so an id of a/b becomes /manager/a%2Fb rather than
     * adding a path segment.
     */
    @GET("/manager/{id}")
    fun getManager(@Path("id") id: String): Call<Manager>

    @GET("/manager/me")
    fun getMe(): Call<Manager>

    /**
     * Each map entry becomes a query parameter, so mapOf("a" to "1", "b" to "2") yields
     * /manager?a=1&b=2, and an empty map sends no query string.
     */
    @GET("/manager")
    fun getManagers(@QueryMap params: Map<String, String>): Call<Managers>

    /**
     * A 304 reply to this conditional request falls outside 200 to 299, so Retrofit returns it as
     * an unsuccessful Response with no parsed Managers.
     */
    @GET("/manager")
    fun getManagers(@QueryMap params: Map<String, String>,
                    @Header("If-None-Match") eTag: String): Call<Managers>

    @GET("/manager/{id}/subordinate")
    fun getManagerSubOrdinates(@Path("id") id: String,
                               @QueryMap params: Map<String, String>): Call<Managers>

    @GET("/manager/{id}/subordinate")
    fun getManagerSubOrdinates(@Path("id") id: String,
                               @QueryMap params: Map<String, String>,
                               @Header("If-None-Match") eTag: String): Call<Managers>

    @FormUrlEncoded
    @POST("/manager/create")
    fun createManager(@FieldMap params: Map<String, String>): Call<Manager>

    @FormUrlEncoded
    @POST("/manager/update")
    fun updateManager(@FieldMap params: Map<String, String>): Call<Void>

    @FormUrlEncoded
    @POST("/manager/delete")
    fun deleteManager(@FieldMap params: Map<String, String>): Call<Void>

    @GET("/manager/{id}")
    suspend fun getManagerSuspending(@Path("id") id: String): Manager

    @GET("/manager/me")
    suspend fun getMeSuspending(): Manager

    @GET("/manager")
    suspend fun getManagersSuspending(@QueryMap params: Map<String, String>): Managers

    /**
     * Unlike the Call form, a 304 or any other non-2xx reply here throws an HttpException instead
     * of returning.
     */
    @GET("/manager")
    suspend fun getManagersSuspending(@QueryMap params: Map<String, String>,
                                      @Header("If-None-Match") eTag: String): Managers

    @GET("/manager/{id}/subordinate")
    suspend fun getManagerSubOrdinatesSuspending(@Path("id") id: String,
                                                 @QueryMap params: Map<String, String>): Managers

    @GET("/manager/{id}/subordinate")
    suspend fun getManagerSubOrdinatesSuspending(@Path("id") id: String,
                                                 @QueryMap params: Map<String, String>,
                                                 @Header("If-None-Match") eTag: String): Managers

    @FormUrlEncoded
    @POST("/manager/create")
    suspend fun createManagerSuspending(@FieldMap params: Map<String, String>): Manager

    /**
     * Response<Unit> returns non-2xx replies as values instead of throwing, so the status of an
     * update can be checked.
     */
    @FormUrlEncoded
    @POST("/manager/update")
    suspend fun updateManagerSuspending(@FieldMap params: Map<String, String>): Response<Unit>

    @FormUrlEncoded
    @POST("/manager/delete")
    suspend fun deleteManagerSuspending(@FieldMap params: Map<String, String>): Response<Unit>
}
