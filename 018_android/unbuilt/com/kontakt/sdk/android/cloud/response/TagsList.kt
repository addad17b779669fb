package com.kontakt.sdk.android.cloud.response

/**
 * Container for collection of tags.
 */
data class TagsList(val tags: List<String>)
