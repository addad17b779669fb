package com.kontakt.sdk.android.cloud.response

/**
 * Data class representing response containing list of unique tags
 */
data class TagsList (
    /**
     * List of strings, every item is an unique tag
     */
    val tags: List<String>
)
