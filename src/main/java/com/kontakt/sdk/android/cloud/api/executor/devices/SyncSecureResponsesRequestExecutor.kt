/*
 * Uploads the secure responses of a set of configs, tagged with a device type, and returns the
 * configs the service sends back. Every request is built by params(), which reads the current
 * device type and the stored configs each time, so forDeviceType has to be called before any
 * execute variant. The blocking, callback and suspending paths share that request. The blocking
 * and suspending paths treat HTTP 204 as a success with no payload and return null.
 */
package com.kontakt.sdk.android.cloud.api.executor.devices

import com.kontakt.sdk.android.cloud.api.executor.CloudCallbackWrapper
import com.kontakt.sdk.android.cloud.api.service.DevicesService
import com.kontakt.sdk.android.cloud.exception.KontaktCloudException
import com.kontakt.sdk.android.cloud.response.CloudCallback
import com.kontakt.sdk.android.cloud.response.paginated.Configs
import com.kontakt.sdk.android.cloud.util.ErrorUtils
import com.kontakt.sdk.android.cloud.util.handleHttpError
import com.kontakt.sdk.android.cloud.util.StringUtils
import com.kontakt.sdk.android.common.model.Config
import com.kontakt.sdk.android.common.model.DeviceType
import com.kontakt.sdk.android.common.util.SDKPreconditions
import java.io.IOException
import java.net.HttpURLConnection
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Response

/**
 * Executor for sync secure configs calls.
 */
class SyncSecureResponsesRequestExecutor {
    private val devicesService: DevicesService
    private val configs: List<Config>
    /**
     * Used unless forDeviceType replaces it; it is sent as its toString() value.
     */
    private var deviceType: DeviceType = DeviceType.BEACON


    constructor(devicesService: DevicesService, vararg configs: Config) {
        this.devicesService = devicesService
        this.configs = configs.toList()
    }

    constructor(devicesService: DevicesService, configs: List<Config>) {
        this.devicesService = devicesService
        this.configs = configs
    }

    /**
     * Returns the same instance so that it can be chained before execute.
     */
    fun forDeviceType(type: DeviceType): SyncSecureResponsesRequestExecutor {
        deviceType = type
        return this
    }

    /**
     * Executes call synchronously.
     *
     * @throws KontaktCloudException when HTTP status code
     * indicates unsuccessful response.
     */
    @Throws(IOException::class, KontaktCloudException::class)
    fun execute(): Configs? {
        val call = prepareCall()

        val response = call.execute()
        if (response.isSuccessful) {
            // A 204 reply has no body, so null here means the call succeeded with nothing to
            // return; the body of any other success code is returned as it is and may still be
            // null.
            return if (response.code() == HttpURLConnection.HTTP_NO_CONTENT) {
                // Response does not carry any configs payload
                null
            } else {
                response.body()
            }
        } else {
            throw ErrorUtils.prepareKontaktCloudException(response)
        }
    }

    /**
     * Enqueues call.
     * Resulted [Configs] or [Exception] will be forwarded to callback.
     */
    fun execute(callback: CloudCallback<Configs>) {
        val call = prepareCall()

        call.enqueue(CloudCallbackWrapper(callback))
    }

    /**
     * Returns null on 204 in the same way as the blocking execute; other failure codes leave
     * through the catch block below.
     */
    suspend fun executeSuspending(): Configs? {

        try {
            val response = makeSuspendingRequest()

            return if (response.isSuccessful) {
                if (response.code() == HttpURLConnection.HTTP_NO_CONTENT) {
                    // Response does not carry any configs payload
                    null
                } else {
                    response.body()
                }
            } else {
                // Thrown only to be caught just below, so that failure codes go down the same
                // handleHttpError path as any HttpException raised by the request itself.
                throw HttpException(response)
            }
        } catch (httpException: HttpException) {
            // Nothing in this function returns a value after this call, so handleHttpError cannot
            // return normally and every failure here ends in a thrown exception.
            httpException.handleHttpError()
        }
    }

    private suspend fun makeSuspendingRequest(): Response<Configs> {
        return devicesService.syncSecureResponsesSuspending(params())
    }

    private fun prepareCall(): Call<Configs> {
        return devicesService.syncSecureResponses(params())
    }

    private fun params(): Map<String, String> {
        // LinkedHashMap keeps the insertion order: deviceType, uniqueId, response, updated.
        val params = LinkedHashMap<String, String>()
        params["deviceType"] = deviceType.toString()
        params["uniqueId"] = extractUniqueIds()
        params["response"] = extractResponses()
        params["updated"] = extractTimestamps()
        return params
    }

    private fun extractUniqueIds(): String {
        val uniqueIds = ArrayList<String>()
        for (config in configs) {
            // Each config must have a unique ID, a secure response and a nonzero timestamp. One
            // missing value fails the whole request while it is being prepared, and none of the
            // configs is sent.
            SDKPreconditions.checkState(config.uniqueId != null, "config doesn't contain the unique ID")
            uniqueIds.add(config.uniqueId!!)
        }
        // With two configs whose IDs are "a" and "b", the value is "a,b", which lines up by
        // position with the response and updated strings.
        return StringUtils.join(uniqueIds, ",")
    }

    private fun extractResponses(): String {
        val responses = ArrayList<String>()
        for (config in configs) {
            SDKPreconditions.checkState(config.secureResponse != null, "config doesn't contain the secure response")
            responses.add(config.secureResponse!!)
        }
        return StringUtils.join(responses, ",")
    }

    private fun extractTimestamps(): String {
        val timestamps = ArrayList<Long>()
        for (config in configs) {
            SDKPreconditions.checkState(config.secureResponseTime != 0L, "config doesn't contain the secure response timestamp")
            timestamps.add(config.secureResponseTime)
        }
        return StringUtils.join(timestamps, ",")
    }
}
