package com.kontakt.sdk.android.cloud.response.paginated

import com.google.gson.annotations.SerializedName
import com.kontakt.sdk.android.common.model.DeviceCredentials

/**
 * Container for [DeviceCredentials]s, listed under the JSON key "credentials".
 */
class CredentialsList(@SerializedName("credentials") override val content: List<DeviceCredentials>) : PaginatedResponse<List<DeviceCredentials>>()
