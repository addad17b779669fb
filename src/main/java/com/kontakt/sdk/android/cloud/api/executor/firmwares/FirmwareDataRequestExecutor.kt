package com.kontakt.sdk.android.cloud.api.executor.firmwares

import com.kontakt.sdk.android.cloud.api.executor.RequestExecutor
import com.kontakt.sdk.android.cloud.api.service.FirmwaresService
import com.kontakt.sdk.android.common.model.Firmware
import okhttp3.ResponseBody
import retrofit2.Call

/**
 * Downloads the binary of a firmware release.
 */
class FirmwareDataRequestExecutor internal constructor(
    private val firmwaresService: FirmwaresService,
    private val firmware: Firmware,
) : RequestExecutor<ResponseBody>() {

    override fun prepareCall(): Call<ResponseBody> = firmwaresService.getFirmwareData(firmware.name, firmware.version)

    override suspend fun makeSuspendingRequest(): ResponseBody =
        firmwaresService.getFirmwareDataSuspending(firmware.name, firmware.version)

    override fun params(): Map<String, String> = mapOf("name" to firmware.name, "version" to firmware.version)
}
