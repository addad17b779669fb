/*
 * Builds one Retrofit setup behind three API wrappers. newInstance checks that the SDK is
 * initialized and has an API URL, then adds two interceptors to OkHttp and registers Gson adapters
 * for Config and Device. It also routes callbacks onto the main looper, and the private
 * constructor creates each service from that Retrofit. devices, configs and firmwares hand back
 * the same wrapper on every call.
 */
package com.kontakt.sdk.android.cloud

import android.os.Handler
import android.os.Looper
import com.google.gson.GsonBuilder
import com.kontakt.sdk.android.cloud.adapter.ConfigTypeAdapter
import com.kontakt.sdk.android.cloud.adapter.DeviceTypeAdapter
import com.kontakt.sdk.android.cloud.api.ConfigsApi
import com.kontakt.sdk.android.cloud.api.DevicesApi
import com.kontakt.sdk.android.cloud.api.FirmwaresApi
import com.kontakt.sdk.android.cloud.api.service.ConfigsService
import com.kontakt.sdk.android.cloud.api.service.DevicesService
import com.kontakt.sdk.android.cloud.api.service.FirmwaresService
import com.kontakt.sdk.android.common.KontaktSDK
import com.kontakt.sdk.android.common.model.Config
import com.kontakt.sdk.android.common.model.Device
import com.kontakt.sdk.android.common.util.ApiUtils
import com.kontakt.sdk.android.common.util.SDKPreconditions
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * The cloud API client, set up from [KontaktSDK]'s API key, base URL and API version. Every request
 * carries the common headers, and pipes in its URL are percent-encoded. As on Android generally,
 * callbacks run on the main thread.
 */
class KontaktCloud private constructor(retrofit: Retrofit) {

    private val devicesApi = DevicesApi(retrofit.create(DevicesService::class.java))
    private val configsApi = ConfigsApi(retrofit.create(ConfigsService::class.java))
    private val firmwaresApi = FirmwaresApi(retrofit.create(FirmwaresService::class.java))

    fun devices(): DevicesApi = devicesApi

    fun configs(): ConfigsApi = configsApi

    fun firmwares(): FirmwaresApi = firmwaresApi

    companion object {
        @JvmStatic
        fun newInstance(): KontaktCloud {
            // An uninitialized SDK fails here before any client is built, and a null API URL is
            // rejected the same way by checkNotNull on the next line.
            SDKPreconditions.checkState(KontaktSDK.isInitialized(), "Kontakt.io SDK has not been initialized.")
            val apiUrl = SDKPreconditions.checkNotNull(KontaktSDK.getApiUrl(), "API URL is not set.")
            // Application interceptors run in the order they are added, so the common headers are
            // attached before the URL encoding step sees the request.
            val client = OkHttpClient.Builder()
                .addInterceptor(ApiUtils.commonHeadersInterceptor(KontaktSDK.getApiKey(), KontaktSDK.getApiVersion()))
                .addInterceptor(ApiUtils.forbiddenCharsEncodingInterceptor())
                .build()
            val gson = GsonBuilder()
                .registerTypeAdapter(Config::class.java, ConfigTypeAdapter())
                .registerTypeAdapter(Device::class.java, DeviceTypeAdapter())
                .create()
            // Retrofit hands each callback to this executor, so posting it to a main-looper
            // Handler moves onSuccess and onError onto the UI thread.
            val mainHandler = Handler(Looper.getMainLooper())
            val retrofit = Retrofit.Builder()
                .baseUrl(apiUrl)
                .client(client)
                .callbackExecutor { mainHandler.post(it) }
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
            return KontaktCloud(retrofit)
        }
    }
}
