/*
 * Pairs a required uniqueId with an optional customRequest, passed between components as a
 * Parcelable.
 */
package com.kontakt.sdk.android.common.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class PendingConfigInfo(
    val customRequest: String?,
    val uniqueId: String
) : Parcelable
