/*
 * Sets and reads portal beam images on one path, /portalbeam/image. POST with form fields sets an
 * image, and GET with query parameters reads a list of ImageResponse, each as a Call or a suspend
 * function.
 */
package com.kontakt.sdk.android.cloud.api.service

import com.kontakt.sdk.android.common.model.ImageResponse
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface PortalBeamImageService {

    @FormUrlEncoded
    @POST("/portalbeam/image")
    fun setPortalBeamImage(@FieldMap params: Map<String, String>): Call<Void>

    @GET("/portalbeam/image")
    fun getPortalBeamImages(@QueryMap params: Map<String, String>): Call<List<ImageResponse>>

    @FormUrlEncoded
    @POST("/portalbeam/image")
    suspend fun setPortalBeamImageSuspending(@FieldMap params: Map<String, String>): Response<Unit>

    /**
     * Non-2xx replies throw an HttpException here.
     */
    @GET("/portalbeam/image")
    suspend fun getPortalBeamImagesSuspending(@QueryMap params: Map<String, String>): List<ImageResponse>
}
