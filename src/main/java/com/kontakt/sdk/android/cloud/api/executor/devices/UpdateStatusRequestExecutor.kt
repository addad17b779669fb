/*
 * Collects device statuses through the chained statuses setters and posts them as one
 * UpdateStatusRequest body, either through prepareCall or through the suspending
 * makeSuspendingRequest. The body is built only when one of those runs, so the last setter call
 * before then wins.
 */
package com.kontakt.sdk.android.cloud.api.executor.devices

import com.kontakt.sdk.android.cloud.api.executor.EmptyResponseRequestExecutor
import com.kontakt.sdk.android.cloud.api.service.DevicesService
import com.kontakt.sdk.android.common.model.DeviceStatus
import com.kontakt.sdk.android.common.model.UpdateStatusRequest
import retrofit2.Call
import retrofit2.Response

class UpdateStatusRequestExecutor internal constructor(private val devicesService: DevicesService) : EmptyResponseRequestExecutor() {

    /**
     * Starts empty, so running without a setter sends a request with no statuses.
     */
    private var statuses: List<DeviceStatus> = listOf()

    override fun prepareCall(): Call<Void> = devicesService.updateDeviceStatus(body())

    override suspend fun makeSuspendingRequest(): Response<Unit> = devicesService.updateDeviceStatusSuspending(body())

    fun statuses(vararg statuses: DeviceStatus): UpdateStatusRequestExecutor {
        this.statuses = statuses.toList()
        return this
    }

    fun statuses(statuses: List<DeviceStatus>): UpdateStatusRequestExecutor {
        this.statuses = statuses
        return this
    }

    private fun body(): UpdateStatusRequest = UpdateStatusRequest(statuses)
}
