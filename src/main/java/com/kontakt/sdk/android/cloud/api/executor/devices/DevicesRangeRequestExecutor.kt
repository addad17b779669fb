/*
 * Collects optional filters through chainable setters, then turns them into a query map for the
 * device-range call to DevicesService. Both the callback-style and suspending requests read the
 * same params(), so every filter must be set before the request runs. Filters that are unset or
 * empty are left out of the map.
 */
package com.kontakt.sdk.android.cloud.api.executor.devices

import com.kontakt.sdk.android.cloud.api.executor.RequestExecutor
import com.kontakt.sdk.android.cloud.api.service.DevicesService
import com.kontakt.sdk.android.cloud.response.paginated.DeviceRanges
import com.kontakt.sdk.android.cloud.util.StringUtils
import com.kontakt.sdk.android.common.model.DeploymentStatus
import com.kontakt.sdk.android.common.model.DeviceType
import retrofit2.Call

class DevicesRangeRequestExecutor internal constructor(
    private val devicesService: DevicesService,
) : RequestExecutor<DeviceRanges>() {

    private var deviceType: DeviceType? = null

    private var ranges: List<String>? = null

    private var deploymentStatus: DeploymentStatus? = null

    private var groupBy: List<String>? = null

    /**
     * Each setter returns this through apply, and calling one again replaces the earlier value.
     */
    fun deviceType(deviceType: DeviceType) = apply { this.deviceType = deviceType }

    fun ranges(ranges: List<String>) = apply { this.ranges = ranges }

    fun ranges(vararg ranges: String) = apply { this.ranges = ranges.toList() }

    fun deploymentStatus(deploymentStatus: DeploymentStatus) = apply { this.deploymentStatus = deploymentStatus }

    fun groupBy(groupBy: List<String>) = apply { this.groupBy = groupBy }

    fun groupBy(vararg groupBy: String) = apply { this.groupBy = groupBy.toList() }

    override fun prepareCall(): Call<DeviceRanges> =
        devicesService.rangeDevices(params())

    override suspend fun makeSuspendingRequest(): DeviceRanges =
        devicesService.rangeDevicesSuspending(params())

    /**
     * The map is rebuilt on every call. For example, ranges("a", "b") with nothing else set yields
     * one entry, "ranges", whose value comes from StringUtils.join with a comma separator.
     */
    override fun params(): Map<String, String> = mutableMapOf<String, String>().apply {
        // Enum values are sent by their constant name.
        deviceType?.let { this["deviceType"] = it.name }
        deploymentStatus?.let { this["deployment.status"] = it.name }
        ranges?.takeIf { it.isNotEmpty() }?.let { this["ranges"] = StringUtils.join(it, ",") }
        groupBy?.takeIf { it.isNotEmpty() }?.let { this["groupBy"] = StringUtils.join(it, ",") }
    }
}
