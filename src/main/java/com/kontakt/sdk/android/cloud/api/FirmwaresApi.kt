package com.kontakt.sdk.android.cloud.api

import com.kontakt.sdk.android.cloud.api.executor.firmwares.FirmwareDataRequestExecutor
import com.kontakt.sdk.android.cloud.api.service.FirmwaresService
import com.kontakt.sdk.android.common.model.Firmware

/**
 * The firmware requests of the cloud API.
 */
class FirmwaresApi internal constructor(private val firmwaresService: FirmwaresService) {

    fun data(firmware: Firmware) = FirmwareDataRequestExecutor(firmwaresService, firmware)
}
