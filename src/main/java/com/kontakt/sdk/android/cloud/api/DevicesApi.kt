package com.kontakt.sdk.android.cloud.api

import com.kontakt.sdk.android.cloud.api.executor.devices.ApplySecureConfigRequestExecutor
import com.kontakt.sdk.android.cloud.api.executor.devices.CredentialsRequestExecutor
import com.kontakt.sdk.android.cloud.api.executor.devices.DevicesRangeRequestExecutor
import com.kontakt.sdk.android.cloud.api.executor.devices.DevicesRequestExecutor
import com.kontakt.sdk.android.cloud.api.executor.devices.SyncSecureResponsesRequestExecutor
import com.kontakt.sdk.android.cloud.api.executor.devices.UpdateStatusRequestExecutor
import com.kontakt.sdk.android.cloud.api.service.DevicesService
import com.kontakt.sdk.android.common.model.Config

/**
 * The device requests of the cloud API; each call returns a new executor.
 */
class DevicesApi internal constructor(private val devicesService: DevicesService) {

    fun fetch() = DevicesRequestExecutor(devicesService)

    fun credentials(uniqueId: String) = CredentialsRequestExecutor(devicesService, uniqueId)

    fun range() = DevicesRangeRequestExecutor(devicesService)

    fun updateStatus() = UpdateStatusRequestExecutor(devicesService)

    fun applySecureConfigs(vararg configs: Config) = ApplySecureConfigRequestExecutor(devicesService, *configs)

    fun syncSecureResponses(vararg configs: Config) = SyncSecureResponsesRequestExecutor(devicesService, *configs)
}
