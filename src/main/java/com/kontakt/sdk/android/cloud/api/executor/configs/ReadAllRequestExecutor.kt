package com.kontakt.sdk.android.cloud.api.executor.configs

import com.kontakt.sdk.android.cloud.api.executor.RequestExecutor
import com.kontakt.sdk.android.cloud.api.service.ConfigsService
import com.kontakt.sdk.android.cloud.response.paginated.Configs
import com.kontakt.sdk.android.cloud.util.StringUtils
import retrofit2.Call

/**
 * Reads the pending configurations of the devices given to withIds.
 */
class ReadAllRequestExecutor internal constructor(
    private val configsService: ConfigsService,
) : RequestExecutor<Configs>() {

    private var uniqueIds: List<String> = listOf()

    fun withIds(vararg uniqueIds: String) = apply { this.uniqueIds = uniqueIds.toList() }

    override fun prepareCall(): Call<Configs> = configsService.getConfigs(params())

    override suspend fun makeSuspendingRequest(): Configs = configsService.getConfigsSuspending(params())

    override fun params(): Map<String, String> = mapOf("uniqueId" to StringUtils.join(uniqueIds, ","))
}
