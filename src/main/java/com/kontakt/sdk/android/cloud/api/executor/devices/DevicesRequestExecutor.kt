package com.kontakt.sdk.android.cloud.api.executor.devices

import com.kontakt.sdk.android.cloud.api.executor.RequestExecutor
import com.kontakt.sdk.android.cloud.api.service.DevicesService
import com.kontakt.sdk.android.cloud.response.paginated.Devices
import com.kontakt.sdk.android.cloud.util.StringUtils
import retrofit2.Call

/**
 * Fetches the devices given to withIds.
 */
class DevicesRequestExecutor internal constructor(
    private val devicesService: DevicesService,
) : RequestExecutor<Devices>() {

    private var uniqueIds: List<String> = listOf()

    fun withIds(vararg uniqueIds: String) = apply { this.uniqueIds = uniqueIds.toList() }

    override fun prepareCall(): Call<Devices> = devicesService.getDevices(params())

    override suspend fun makeSuspendingRequest(): Devices = devicesService.getDevicesSuspending(params())

    override fun params(): Map<String, String> = mapOf("uniqueId" to StringUtils.join(uniqueIds, ","))
}
