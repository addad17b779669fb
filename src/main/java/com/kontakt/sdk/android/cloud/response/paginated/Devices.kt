package com.kontakt.sdk.android.cloud.response.paginated

import com.google.gson.annotations.SerializedName
import com.kontakt.sdk.android.common.model.Device

/**
 * Container for [Device]s, listed under the JSON key "devices".
 */
class Devices(@SerializedName("devices") override val content: List<Device>) : PaginatedResponse<List<Device>>()
