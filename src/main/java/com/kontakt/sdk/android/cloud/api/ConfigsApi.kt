package com.kontakt.sdk.android.cloud.api

import com.kontakt.sdk.android.cloud.api.executor.configs.ReadAllRequestExecutor
import com.kontakt.sdk.android.cloud.api.service.ConfigsService

/**
 * The configuration requests of the cloud API; each call returns a new executor.
 */
class ConfigsApi internal constructor(private val configsService: ConfigsService) {

    fun readAll() = ReadAllRequestExecutor(configsService)
}
