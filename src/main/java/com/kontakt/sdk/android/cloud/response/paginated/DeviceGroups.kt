/*
 * Wraps a list of device groups as the content of a paginated response.
 */
package com.kontakt.sdk.android.cloud.response.paginated

import com.kontakt.sdk.android.common.model.DeviceGroup

/**
 * Container for [DeviceGroup]s.
 *
 * @param[groups] Device groups.
 */
class DeviceGroups(groups: List<DeviceGroup>) : PaginatedResponse<List<DeviceGroup>>() {
    /**
     * The content is the constructor's list as given, with no filtering or reordering.
     */
    override val content: List<DeviceGroup> = groups
}
