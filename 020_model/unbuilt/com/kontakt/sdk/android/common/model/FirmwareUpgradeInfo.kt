/*
 * Bundles firmware upgrade state into a Parcelable value; only onDemand is required, and the three
 * strings may be null.
 */
package com.kontakt.sdk.android.common.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class FirmwareUpgradeInfo(
    val onDemand: Boolean,
    val lastError: String?,
    val nextAvailableVersion: String?,
    val scheduledVersion: String?
) : Parcelable
