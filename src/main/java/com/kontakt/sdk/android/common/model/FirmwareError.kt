package com.kontakt.sdk.android.common.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Firmware error.
 *
 * @property message brief error description.
 * @property timestamp timestamp of the last error.
 */
@Parcelize data class FirmwareError(val message: String, val timestamp: String) : Parcelable
