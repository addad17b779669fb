/*
 * Declares Retrofit lookups for presets, either fetched one at a time by name in the path or
 * listed with query filters and an optional ETag, each in Call and suspending form.
 */
package com.kontakt.sdk.android.cloud.api.service

import com.kontakt.sdk.android.cloud.response.paginated.Presets
import com.kontakt.sdk.android.common.model.Preset
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface PresetsService {

    /**
     * The name is URL-encoded before substitution, so a name containing a space or a slash stays a
     * single path segment.
     */
    @GET("/preset/{name}")
    fun getPreset(@Path("name") name: String): Call<Preset>

    @GET("/preset")
    fun getPresets(@QueryMap params: Map<String, String>): Call<Presets>

    @GET("/preset")
    fun getPresets(@QueryMap params: Map<String, String>,
                   @Header("If-None-Match") eTag: String): Call<Presets>

    @GET("/preset/{name}")
    suspend fun getPresetSuspending(@Path("name") name: String): Preset

    @GET("/preset")
    suspend fun getPresetsSuspending(@QueryMap params: Map<String, String>): Presets

    @GET("/preset")
    suspend fun getPresetsSuspending(@QueryMap params: Map<String, String>,
                                     @Header("If-None-Match") eTag: String): Presets
}
