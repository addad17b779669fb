/*
 * Declares Retrofit endpoints for places: paginated listing with an optional ETag, fetching a
 * place's schema image, and form-encoded create, update and delete. Each call exists twice, once
 * returning a Call and once as a suspend function, with the same path and parameters.
 */
package com.kontakt.sdk.android.cloud.api.service

import com.kontakt.sdk.android.cloud.response.paginated.Places
import com.kontakt.sdk.android.common.model.Place
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface PlacesService {

    @GET("/place")
    fun getPlaces(@QueryMap params: Map<String, String>): Call<Places>

    @GET("/place")
    fun getPlaces(@QueryMap params: Map<String, String>,
                  @Header("If-None-Match") eTag: String): Call<Places>

    @GET("/place/{id}/schema")
    fun getPlaceSchemaImage(@Path("id") id: String): Call<ResponseBody>

    @FormUrlEncoded
    @POST("/place/create")
    fun createPlace(@FieldMap params: Map<String, String>): Call<Place>

    /**
     * Update and delete return the reply body as a String rather than a parsed model.
     */
    @FormUrlEncoded
    @POST("/place/update")
    fun updatePlace(@FieldMap params: Map<String, String>): Call<String>

    @FormUrlEncoded
    @POST("/place/delete")
    fun deletePlace(@FieldMap params: Map<String, String>): Call<String>

    @GET("/place")
    suspend fun getPlacesSuspending(@QueryMap params: Map<String, String>): Places

    @GET("/place")
    suspend fun getPlacesSuspending(@QueryMap params: Map<String, String>,
                                    @Header("If-None-Match") eTag: String): Places

    @GET("/place/{id}/schema")
    suspend fun getPlaceSchemaImageSuspending(@Path("id") id: String): ResponseBody

    @FormUrlEncoded
    @POST("/place/create")
    suspend fun createPlaceSuspending(@FieldMap params: Map<String, String>): Place

    @FormUrlEncoded
    @POST("/place/update")
    suspend fun updatePlaceSuspending(@FieldMap params: Map<String, String>): String

    @FormUrlEncoded
    @POST("/place/delete")
    suspend fun deletePlaceSuspending(@FieldMap params: Map<String, String>): String
}
