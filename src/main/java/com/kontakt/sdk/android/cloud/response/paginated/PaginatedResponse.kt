package com.kontakt.sdk.android.cloud.response.paginated

/**
 * A cloud response that lists its items under content.
 */
abstract class PaginatedResponse<T> {
    abstract val content: T
}
