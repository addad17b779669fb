/*
 * Declares the Retrofit endpoints for cloud device operations in pairs: one method returns a Call
 * to enqueue or execute, and a suspend twin serves coroutines. Reads pass filters as a query map,
 * optionally with an ETag in If-None-Match. Writes send form-encoded field maps, except the status
 * update, which sends an object body. Several writes share one path and differ only in how the
 * reply is read: Void or Unit ignores it, while Configs, String or Device parse it.
 */
package com.kontakt.sdk.android.cloud.api.service

import com.kontakt.sdk.android.ble.spec.Telemetry
import com.kontakt.sdk.android.cloud.response.paginated.Configs
import com.kontakt.sdk.android.cloud.response.paginated.CredentialsList
import com.kontakt.sdk.android.cloud.response.paginated.DeviceGroups
import com.kontakt.sdk.android.cloud.response.paginated.DeviceRanges
import com.kontakt.sdk.android.cloud.response.paginated.Devices
import com.kontakt.sdk.android.common.model.Device
import com.kontakt.sdk.android.common.model.Message
import com.kontakt.sdk.android.common.model.UpdateStatusRequest
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface DevicesService {

    @GET("/device")
    fun getDevices(@QueryMap params: Map<String, String>): Call<Devices>

    @GET("/device")
    suspend fun getDevicesSuspending(@QueryMap params: Map<String, String>): Devices

    /**
     * Sends the ETag as If-None-Match so the server can reply 304 Not Modified; Retrofit treats
     * 304 as unsuccessful, so the Call yields a Response with a null body.
     */
    @GET("/device")
    fun getDevices(@QueryMap params: Map<String, String>, @Header("If-None-Match") eTag: String): Call<Devices>

    /**
     * A suspend method that returns the body type directly throws HttpException for any non-2xx
     * status, including a 304 answer to the ETag.
     */
    @GET("/device")
    suspend fun getDevicesSuspending(@QueryMap params: Map<String, String>, @Header("If-None-Match") eTag: String): Devices

    /**
     * The url is used as given: an absolute URL replaces the base URL entirely, and a relative one
     * is resolved against it.
     */
    @GET
    fun getDevicesFromUrl(@Url url: String): Call<Devices>

    @GET
    suspend fun getDevicesFromUrlSuspending(@Url url: String): Devices

    @GET
    fun getDevicesFromUrl(@Url url: String, @Header("If-None-Match") eTag: String): Call<Devices>

    @GET
    suspend fun getDevicesFromUrlSuspending(@Url url: String, @Header("If-None-Match") eTag: String): Devices

    /**
     * managerId is URL-encoded and substituted into the path before the query map is appended.
     */
    @GET("/device/unassigned/{managerId}")
    fun getUnassignedDevices(@Path("managerId") managerId: String, @QueryMap params: Map<String, String>): Call<Devices>

    @GET("/device/unassigned/{managerId}")
    suspend fun getUnassignedDevicesSuspending(@Path("managerId") managerId: String, @QueryMap params: Map<String, String>): Devices

    @GET("/device/unassigned/{managerId}")
    fun getUnassignedDevices(@Path("managerId") managerId: String,
                             @QueryMap params: Map<String, String>,
                             @Header("If-None-Match") eTag: String): Call<Devices>

    @GET("/device/unassigned/{managerId}")
    suspend fun getUnassignedDevicesSuspending(@Path("managerId") managerId: String,
                             @QueryMap params: Map<String, String>,
                             @Header("If-None-Match") eTag: String): Devices

    @GET("/device/range")
    fun rangeDevices(@QueryMap params: Map<String, String>): Call<DeviceRanges>

    @GET("/device/range")
    suspend fun rangeDevicesSuspending(@QueryMap params: Map<String, String>): DeviceRanges

    @GET("/device/group")
    fun groupDevices(@QueryMap params: Map<String, String>): Call<DeviceGroups>

    @GET("/device/group")
    suspend fun groupDevicesSuspending(@QueryMap params: Map<String, String>): DeviceGroups

    @GET("/device/credentials")
    fun getDeviceCredentials(@Query("uniqueId") uniqueId: String): Call<CredentialsList>

    @GET("/device/credentials")
    suspend fun getDeviceCredentialsSuspending(@Query("uniqueId") uniqueId: String): CredentialsList

    /**
     * All ids travel in one uniqueId query value, so the caller must join several ids before the
     * call; params adds further query parameters.
     */
    @GET("/device/credentials")
    fun getDeviceCredentialsByUniqueIds(@Query("uniqueId") uniqueIds: String,
                                        @QueryMap params: Map<String, String>): Call<CredentialsList>

    @GET("/device/credentials")
    suspend fun getDeviceCredentialsByUniqueIdsSuspending(@Query("uniqueId") uniqueIds: String,
                                        @QueryMap params: Map<String, String>): CredentialsList

    /**
     * Each map entry becomes a field of an application/x-www-form-urlencoded body, and the reply
     * is converted to a String, which needs a converter able to produce one.
     */
    @FormUrlEncoded
    @POST("/device/update")
    fun updateDevice(@FieldMap params: Map<String, String>): Call<String>

    @FormUrlEncoded
    @POST("/device/update")
    suspend fun updateDeviceSuspending(@FieldMap params: Map<String, String>): String

    /**
     * Same path and body shape as updateDevice; only the reply handling differs, and Void discards
     * the body, so only the status code matters.
     */
    @FormUrlEncoded
    @POST("/device/update")
    fun applySecureConfigs(@FieldMap params: Map<String, String>): Call<Void>

    /**
     * Wrapping Unit in Response keeps non-2xx statuses from throwing, so the caller must check
     * isSuccessful itself.
     */
    @FormUrlEncoded
    @POST("/device/update")
    suspend fun applySecureConfigsSuspending(@FieldMap params: Map<String, String>): Response<Unit>

    @FormUrlEncoded
    @POST("/device/sync")
    fun syncArbitrarySecureConfigs(@FieldMap params: Map<String, String>): Call<Void>

    @FormUrlEncoded
    @POST("/device/sync")
    suspend fun syncArbitrarySecureConfigsSuspending(@FieldMap params: Map<String, String>): Response<Unit>

    /**
     * Posts to the same update path as applySecureConfigs but parses the reply as Configs.
     */
    @FormUrlEncoded
    @POST("/device/update")
    fun syncSecureResponses(@FieldMap params: Map<String, String>): Call<Configs>

    /**
     * Response<Configs> gives both the status code and, on success, the parsed Configs; the body
     * is null on error statuses.
     */
    @FormUrlEncoded
    @POST("/device/update")
    suspend fun syncSecureResponsesSuspending(@FieldMap params: Map<String, String>): Response<Configs>

    @FormUrlEncoded
    @POST("/device/assign")
    fun assignDevice(@FieldMap params: Map<String, String>): Call<Void>

    @FormUrlEncoded
    @POST("/device/assign")
    suspend fun assignDeviceSuspending(@FieldMap params: Map<String, String>): Response<Unit>

    @FormUrlEncoded
    @POST("/device/unassign")
    fun unassignDevice(@FieldMap params: Map<String, String>): Call<Void>

    @FormUrlEncoded
    @POST("/device/unassign")
    suspend fun unassignDeviceSuspending(@FieldMap params: Map<String, String>): Response<Unit>

    @FormUrlEncoded
    @POST("/device/move")
    fun moveDevice(@FieldMap params: Map<String, String>): Call<Void>

    @FormUrlEncoded
    @POST("/device/move")
    suspend fun moveDeviceSuspending(@FieldMap params: Map<String, String>): Response<Unit>

    @FormUrlEncoded
    @POST("/device/share")
    fun shareDevices(@FieldMap params: Map<String, String>): Call<Void>

    @FormUrlEncoded
    @POST("/device/share")
    suspend fun shareDevicesSuspending(@FieldMap params: Map<String, String>): Response<Unit>

    @FormUrlEncoded
    @POST("/device/unshare")
    fun unshareDevices(@FieldMap params: Map<String, String>): Call<Void>

    @FormUrlEncoded
    @POST("/device/unshare")
    suspend fun unshareDevicesSuspending(@FieldMap params: Map<String, String>): Response<Unit>

    @FormUrlEncoded
    @POST("/device/register")
    fun registerDevice(@FieldMap params: Map<String, String>): Call<Device>

    /**
     * Unlike the Response-wrapped methods, this returns the Device directly and throws
     * HttpException when registration fails with a non-2xx status.
     */
    @FormUrlEncoded
    @POST("/device/register")
    suspend fun registerDeviceSuspending(@FieldMap params: Map<String, String>): Device

    /**
     * Uses the /eddystone path rather than a /device path and parses the reply as Telemetry.
     */
    @FormUrlEncoded
    @POST("/eddystone")
    fun decryptTelemetry(@FieldMap params: Map<String, String>): Call<Telemetry>

    @FormUrlEncoded
    @POST("/eddystone")
    suspend fun decryptTelemetrySuspending(@FieldMap params: Map<String, String>): Telemetry

    @FormUrlEncoded
    @POST("/device/sync/token")
    fun synchronizeTimeToken(@FieldMap params: Map<String, String>): Call<Message>

    @FormUrlEncoded
    @POST("/device/sync/token")
    suspend fun synchronizeTimeTokenSuspending(@FieldMap params: Map<String, String>): Message

    @FormUrlEncoded
    @POST("/device/decrypt")
    fun decryptSecureResponses(@FieldMap params: Map<String, String>): Call<Devices>

    @FormUrlEncoded
    @POST("/device/decrypt")
    suspend fun decryptSecureResponsesSuspending(@FieldMap params: Map<String, String>): Devices

    /**
     * Not form-encoded: the configured converter serializes the UpdateStatusRequest into the
     * request body, and UpdateStatusRequestExecutor builds it from its statuses list.
     */
    @POST("/device/status")
    fun updateDeviceStatus(@Body body: UpdateStatusRequest): Call<Void>

    /**
     * Called by UpdateStatusRequestExecutor.makeSuspendingRequest; a failing status is reported in
     * the Response, not thrown.
     */
    @POST("/device/status")
    suspend fun updateDeviceStatusSuspending(@Body body: UpdateStatusRequest): Response<Unit>
}
