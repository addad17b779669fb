/*
 * Sends the secure responses of a set of configs to the devices service as a request whose reply
 * is only a status code. The base executor asks this class for either a Retrofit call or a
 * suspending request, and both are built from params() at that moment. The parameters are three
 * strings, joined with ",", of unique IDs, secure responses and response timestamps, all read from
 * the configs in the same order, so position n in each string refers to the same config.
 */
package com.kontakt.sdk.android.cloud.api.executor.devices

import com.kontakt.sdk.android.cloud.api.executor.EmptyResponseRequestExecutor
import com.kontakt.sdk.android.cloud.api.service.DevicesService
import com.kontakt.sdk.android.cloud.util.StringUtils
import com.kontakt.sdk.android.common.model.Config
import com.kontakt.sdk.android.common.util.SDKPreconditions
import retrofit2.Call
import retrofit2.Response

/**
 * Executor for apply secure configs calls.
 */
class ApplySecureConfigRequestExecutor : EmptyResponseRequestExecutor {

    private val devicesService: DevicesService
    private val configs: List<Config>

    /**
     * The vararg form copies the arguments into a new list, while the List form keeps the caller's
     * list, so later changes to that list show up in the next request.
     */
    constructor(devicesService: DevicesService, vararg configs: Config) {
        this.devicesService = devicesService
        this.configs = configs.toList()
    }

    constructor(devicesService: DevicesService, configs: List<Config>) {
        this.devicesService = devicesService
        this.configs = configs
    }

    override fun prepareCall(): Call<Void> =
            devicesService.applySecureConfigs(params())

    override suspend fun makeSuspendingRequest(): Response<Unit> =
            devicesService.applySecureConfigsSuspending(params())

    /**
     * Built again for each request, so a config that lacks a value fails its check when the call
     * is prepared, before anything is sent.
     */
    private fun params(): Map<String, String> {
        val params = HashMap<String, String>()
        params["uniqueId"] = extractUniqueIds()
        params["response"] = extractResponses()
        params["updated"] = extractTimestamps()
        return params
    }

    private fun extractUniqueIds(): String {
        val uniqueIds = ArrayList<String>()
        for (config in configs) {
            SDKPreconditions.checkState(config.uniqueId != null, "config doesn't contain the unique ID")
            uniqueIds.add(config.uniqueId!!)
        }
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
            // A timestamp of zero counts as missing; configs at times 10 and 20 give "10,20".
            SDKPreconditions.checkState(config.secureResponseTime != 0L, "config doesn't contain the secure response timestamp")
            timestamps.add(config.secureResponseTime)
        }
        return StringUtils.join(timestamps, ",")
    }
}
