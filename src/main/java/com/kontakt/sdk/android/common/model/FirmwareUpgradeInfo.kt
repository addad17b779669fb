package com.kontakt.sdk.android.common.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Firmware upgrade info.
 *
 * @property onDemand whether the firmware upgrade is done on demand.
 * @property lastError occurred error details.
 * @property nextAvailableVersion the new available beacon firmware version.
 * @property scheduledVersion the next scheduled beacon firmware version.
 */
@Parcelize data class FirmwareUpgradeInfo(
    val onDemand: Boolean,
    val lastError: FirmwareError?,
    val nextAvailableVersion: String?,
    val scheduledVersion: String?
) : Parcelable
