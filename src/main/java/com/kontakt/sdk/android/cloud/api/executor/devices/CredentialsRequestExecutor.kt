package com.kontakt.sdk.android.cloud.api.executor.devices

import com.kontakt.sdk.android.cloud.api.executor.RequestExecutor
import com.kontakt.sdk.android.cloud.api.service.DevicesService
import com.kontakt.sdk.android.cloud.response.paginated.CredentialsList
import retrofit2.Call

/**
 * Fetches the credentials of one device.
 */
class CredentialsRequestExecutor internal constructor(
    private val devicesService: DevicesService,
    private val uniqueId: String,
) : RequestExecutor<CredentialsList>() {

    override fun prepareCall(): Call<CredentialsList> = devicesService.getDeviceCredentials(uniqueId)

    override suspend fun makeSuspendingRequest(): CredentialsList = devicesService.getDeviceCredentialsSuspending(uniqueId)

    override fun params(): Map<String, String> = mapOf("uniqueId" to uniqueId)
}
