/*
 * Holds two parallel pieces of data: a list of grouping strings and a list of device range
 * entries.
 */
package com.kontakt.sdk.android.cloud.response.paginated

import com.kontakt.sdk.android.common.model.DeviceRange

class DeviceRanges(
    val groupBy: List<String>,
    val ranges: List<DeviceRange>
)
