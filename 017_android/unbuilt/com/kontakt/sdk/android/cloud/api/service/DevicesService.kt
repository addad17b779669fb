/*
 * Declares the Retrofit endpoints for devices in the cloud API, and Retrofit builds each HTTP
 * request from the annotations. Most operations come in pairs. One variant returns a Call that the
 * caller executes or enqueues. The other is a suspend variant that returns the decoded body, or a
 * Response where only the status matters. Reads take query maps. Writes are form-encoded POSTs
 * whose fields come from a map the caller builds, such as an executor's params().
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
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * Every path here starts with "/", so Retrofit resolves it against the host root of the base URL
 * and drops any path segment the base URL carries.
 */
interface DevicesService {

    @GET("/device")
    fun getDevices(@QueryMap params: Map<String, String>): Call<Devices>

    @GET("/device")
    suspend fun getDevicesSuspending(@QueryMap params: Map<String, String>): Devices?

    @GET("/device")
    fun getDevices(
            @QueryMap params: Map<String, String>,
            @Header("If-None-Match") eTag: String
    ): Call<Devices>

    /**
     * The overloads that take eTag send it as If-None-Match, so the server can answer 304 Not
     * Modified when the list is unchanged. The caller picks the overload according to whether it
     * holds a tag.
     */
    @GET("/device")
    suspend fun getDevicesSuspending(
            @QueryMap params: Map<String, String>,
            @Header("If-None-Match") eTag: String
    ): Devices?

    @GET
    fun getDevicesFromUrl(@Url url: String): Call<Devices>

    @GET
    suspend fun getDevicesFromUrlSuspending(@Url url: String): Devices?

    @GET
    fun getDevicesFromUrl(
            @Url url: String,
            @Header("If-None-Match") eTag: String
    ): Call<Devices>

    @GET
    suspend fun getDevicesFromUrlSuspending(
            @Url url: String,
            @Header("If-None-Match") eTag: String
    ): Devices?

    @GET("/device/unassigned/{managerId}")
    fun getUnassignedDevices(
            @Path("managerId") managerId: String,
            @QueryMap params: Map<String, String>
    ): Call<Devices>

    /**
     * managerId fills the {managerId} path segment and is URL-encoded as a path value.
     */
    @GET("/device/unassigned/{managerId}")
    suspend fun getUnassignedDevicesSuspending(
            @Path("managerId") managerId: String,
            @QueryMap params: Map<String, String>
    ): Devices?

    @GET("/device/unassigned/{managerId}")
    fun getUnassignedDevices(
            @Path("managerId") managerId: String,
            @QueryMap params: Map<String, String>,
            @Header("If-None-Match") eTag: String
    ): Call<Devices>

    @GET("/device/unassigned/{managerId}")
    suspend fun getUnassignedDevicesSuspending(
            @Path("managerId") managerId: String,
            @QueryMap params: Map<String, String>,
            @Header("If-None-Match") eTag: String
    ): Devices?

    @GET("/device/range")
    fun rangeDevices(@QueryMap params: Map<String, String>): Call<DeviceRanges>

    /**
     * DevicesRangeRequestExecutor supplies the map, which may hold deviceType, ranges and groupBy.
     */
    @GET("/device/range")
    suspend fun rangeDevicesSuspending(@QueryMap params: Map<String, String>): DeviceRanges?

    @GET("/device/group")
    fun groupDevices(@QueryMap params: Map<String, String>): Call<DeviceGroups>

    @GET("/device/group")
    suspend fun groupDevicesSuspending(@QueryMap params: Map<String, String>): DeviceGroups?

    @GET("/device/credentials")
    fun getDeviceCredentials(@Query("uniqueId") uniqueId: String): Call<CredentialsList>

    /**
     * The value is sent as a single uniqueId query parameter.
     */
    @GET("/device/credentials")
    suspend fun getDeviceCredentialsSuspending(@Query("uniqueId") uniqueId: String): CredentialsList?

    @GET("/device/credentials")
    fun getDeviceCredentialsByUniqueIds(
            @Query("uniqueId") uniqueIds: String,
            @QueryMap params: Map<String, String>
    ): Call<CredentialsList>

    /**
     * All ids travel in one uniqueId parameter, so the caller joins them into one string first. If
     * params also contains a uniqueId key, both parameters are sent.
     */
    @GET("/device/credentials")
    suspend fun getDeviceCredentialsByUniqueIdsSuspending(
            @Query("uniqueId") uniqueIds: String,
            @QueryMap params: Map<String, String>
    ): CredentialsList?

    @FormUrlEncoded
    @POST("/device/update")
    fun updateDevice(@FieldMap params: Map<String, String>): Call<String>

    @FormUrlEncoded
    @POST("/device/update")
    suspend fun updateDeviceSuspending(@FieldMap params: Map<String, String>): String?

    @FormUrlEncoded
    @POST("/device/update")
    fun applySecureConfigs(@FieldMap params: Map<String, String>): Call<Void>

    /**
     * This uses the same /device/update path as updateDevice and syncSecureResponses; only the
     * fields sent and the expected result differ. Response<Unit> gives the status code and headers
     * without decoding a body.
     */
    @FormUrlEncoded
    @POST("/device/update")
    suspend fun applySecureConfigsSuspending(@FieldMap params: Map<String, String>): Response<Unit>?

    @FormUrlEncoded
    @POST("/device/sync")
    fun syncArbitrarySecureConfigs(@FieldMap params: Map<String, String>): Call<Void>

    /**
     * This posts to /device/sync, unlike the other secure config calls, which target
     * /device/update.
     */
    @FormUrlEncoded
    @POST("/device/sync")
    suspend fun syncArbitrarySecureConfigsSuspending(@FieldMap params: Map<String, String>): Response<Unit>?

    @FormUrlEncoded
    @POST("/device/update")
    fun syncSecureResponses(@FieldMap params: Map<String, String>): Call<Configs>

    /**
     * The Configs body comes wrapped in a Response, so the caller can check the status before
     * using it.
     */
    @FormUrlEncoded
    @POST("/device/update")
    suspend fun syncSecureResponsesSuspending(@FieldMap params: Map<String, String>): Response<Configs>?

    @FormUrlEncoded
    @POST("/device/assign")
    fun assignDevice(@FieldMap params: Map<String, String>): Call<Void>

    /**
     * Assign, unassign, move, share and unshare return no body, so success is judged from the
     * status in the Response or the Call result.
     */
    @FormUrlEncoded
    @POST("/device/assign")
    suspend fun assignDeviceSuspending(@FieldMap params: Map<String, String>): Response<Unit>?

    @FormUrlEncoded
    @POST("/device/unassign")
    fun unassignDevice(@FieldMap params: Map<String, String>): Call<Void>

    @FormUrlEncoded
    @POST("/device/unassign")
    suspend fun unassignDeviceSuspending(@FieldMap params: Map<String, String>): Response<Unit>?

    @FormUrlEncoded
    @POST("/device/move")
    fun moveDevice(@FieldMap params: Map<String, String>): Call<Void>

    @FormUrlEncoded
    @POST("/device/move")
    suspend fun moveDeviceSuspending(@FieldMap params: Map<String, String>): Response<Unit>?

    @FormUrlEncoded
    @POST("/device/share")
    fun shareDevices(@FieldMap params: Map<String, String>): Call<Void>

    @FormUrlEncoded
    @POST("/device/share")
    suspend fun shareDevicesSuspending(@FieldMap params: Map<String, String>): Response<Unit>?

    @FormUrlEncoded
    @POST("/device/unshare")
    fun unshareDevices(@FieldMap params: Map<String, String>): Call<Void>

    @FormUrlEncoded
    @POST("/device/unshare")
    suspend fun unshareDevicesSuspending(@FieldMap params: Map<String, String>): Response<Unit>?

    @FormUrlEncoded
    @POST("/device/register")
    fun registerDevice(@FieldMap params: Map<String, String>): Call<Device>

    /**
     * The registered Device is decoded from the response body.
     */
    @FormUrlEncoded
    @POST("/device/register")
    suspend fun registerDeviceSuspending(@FieldMap params: Map<String, String>): Device?

    @FormUrlEncoded
    @POST("/eddystone")
    fun decryptTelemetry(@FieldMap params: Map<String, String>): Call<Telemetry>

    /**
     * This posts to /eddystone rather than under /device, and decodes the reply as Telemetry.
     */
    @FormUrlEncoded
    @POST("/eddystone")
    suspend fun decryptTelemetrySuspending(@FieldMap params: Map<String, String>): Telemetry?

    @FormUrlEncoded
    @POST("/device/sync/token")
    fun synchronizeTimeToken(@FieldMap params: Map<String, String>): Call<Message>

    @FormUrlEncoded
    @POST("/device/sync/token")
    suspend fun synchronizeTimeTokenSuspending(@FieldMap params: Map<String, String>): Message?

    @FormUrlEncoded
    @POST("/device/decrypt")
    fun decryptSecureResponses(@FieldMap params: Map<String, String>): Call<Devices>

    /**
     * Decrypted results come back decoded as Devices, the same type the list endpoints return.
     */
    @FormUrlEncoded
    @POST("/device/decrypt")
    suspend fun decryptSecureResponsesSuspending(@FieldMap params: Map<String, String>): Devices?

}
