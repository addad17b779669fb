package com.kontakt.sdk.android.cloud.response.paginated

import com.google.gson.annotations.SerializedName
import com.kontakt.sdk.android.common.model.Config

/**
 * Container for [Config]s, listed under the JSON key "configs".
 */
class Configs(@SerializedName("configs") override val content: List<Config>) : PaginatedResponse<List<Config>>()
