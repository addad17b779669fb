/*
 * Carries a pending configuration's unique id, with optional custom request and CA certificate,
 * across Android components as a Parcelable.
 */
package com.kontakt.sdk.android.common.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The Parcelize plugin generates the parcel code from the constructor properties.
 */
@Parcelize
data class PendingConfigInfo(
    val customRequest: String?,
    val uniqueId: String,
    val apiCACertificate: String?
) : Parcelable
