/*
 * Holds a list of device statuses for a status update.
 */
package com.kontakt.sdk.android.common.model

data class UpdateStatusRequest(
  val statuses: List<DeviceStatus>
)
