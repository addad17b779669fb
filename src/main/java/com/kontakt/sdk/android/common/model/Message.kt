package com.kontakt.sdk.android.common.model

/**
 * A plain message answered by the cloud.
 */
data class Message(val message: String?)
