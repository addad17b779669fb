/*
 * Builds the query for the device range endpoint. Setters store optional filters and return the
 * executor for chaining. params() turns them into a query map, which prepareCall and
 * makeSuspendingRequest both send, so every setter must run before either is invoked.
 */
package com.kontakt.sdk.android.cloud.api.executor.devices

import com.kontakt.sdk.android.cloud.api.executor.RequestExecutor
import com.kontakt.sdk.android.cloud.api.service.DevicesService
import com.kontakt.sdk.android.cloud.response.paginated.DeviceRanges
import com.kontakt.sdk.android.cloud.util.StringUtils
import com.kontakt.sdk.android.common.model.DeviceType
import retrofit2.Call

class DevicesRangeRequestExecutor(private val devicesService: DevicesService) : RequestExecutor<DeviceRanges>() {

    private var deviceType: DeviceType? = null
    private var ranges: List<String>? = null
    private var groupBy: List<String>? = null

    /**
     * Each setter replaces the earlier value, so calling ranges twice keeps only the second list.
     * The list and vararg overloads write the same field.
     */
    fun deviceType(deviceType: DeviceType) = this.apply {
        this.deviceType = deviceType
    }

    fun ranges(ranges: List<String>) = this.apply {
        this.ranges = ranges
    }

    fun ranges(vararg ranges: String) = this.apply {
        this.ranges = ranges.toList()
    }

    fun groupBy(groupBy: List<String>) = this.apply {
        this.groupBy = groupBy
    }

    fun groupBy(vararg groupBy: String) = this.apply {
        this.groupBy = groupBy.toList()
    }

    override suspend fun makeSuspendingRequest() = devicesService.rangeDevicesSuspending(params())
    override fun prepareCall() = devicesService.rangeDevices(params())

    /**
     * Null or empty filters are left out, so the map is empty when nothing was set. deviceType is
     * sent as the enum constant's name.
     */
    override fun params(): Map<String, String> {
        val map = mutableMapOf<String, String>()

        deviceType?.let { map["deviceType"] = it.name }
        // For example, ranges("a", "b") stores the key "ranges" with the list passed to
        // StringUtils.join with a comma separator.
        ranges?.takeIf { it.isNotEmpty() }?.let { map["ranges"] = StringUtils.join(it, ",") }
        groupBy?.takeIf { it.isNotEmpty() }?.let { map["groupBy"] = StringUtils.join(it, ",") }

        return map
    }

}
