/*
 * Names firmware and its version, optionally nesting a FirmwareUpgradeInfo that may be null;
 * @Parcelize generates the parceling for the nested value too.
 */
package com.kontakt.sdk.android.common.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class FirmwareInfo(
    val upgrade: FirmwareUpgradeInfo?,
    val firmwareName: String,
    val firmwareVersion: String
) : Parcelable
