/*
 * Authorizes a device connection. It first reads the device's config from the cloud by its unique
 * id. It then writes that config's secure request through the connection and reports the outcome
 * to the listener. The listener is lateinit and is read only inside async callbacks, so
 * setListener must be called before authorize. Control runs from authorize through the cloud
 * callback and applySecureConfig to the connection's write callback.
 */
package com.kontakt.sdk.android.ble.connection

import com.kontakt.sdk.android.cloud.KontaktCloud
import com.kontakt.sdk.android.cloud.api.executor.configs.ReadAllRequestExecutor
import com.kontakt.sdk.android.cloud.response.CloudCallback
import com.kontakt.sdk.android.cloud.response.CloudError
import com.kontakt.sdk.android.cloud.response.CloudHeaders
import com.kontakt.sdk.android.cloud.response.paginated.Configs
import com.kontakt.sdk.android.common.log.Logger
import com.kontakt.sdk.android.common.model.Config
import com.kontakt.sdk.android.common.profile.RemoteBluetoothDevice

internal class SyncInternalStateAuthorizer(
        private val device: RemoteBluetoothDevice,
        private val kontaktCloud: KontaktCloud,
        private val connection: KontaktDeviceConnection) {

    /**
     * Reading this before setListener throws UninitializedPropertyAccessException inside the
     * callbacks.
     */
    private lateinit var listener: SyncInternalStateAuthorizer.Listener

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun authorize() {
        val executor: ReadAllRequestExecutor = kontaktCloud.configs().readAll()
        executor.withIds(device.uniqueId).execute(object : CloudCallback<Configs> {

            override fun onSuccess(response: Configs, headers: CloudHeaders) {
                // Only the first config of the response is used; an empty content list is
                // reported to the listener's onError.
                val config: Config = response.content.firstOrNull()
                        ?: return listener.onError("No config for ${device.uniqueId}")
                val secureRequest: String = config.secureRequest
                // This passes the listener field's current value, so the write callbacks keep
                // using that listener.
                applySecureConfig(secureRequest, listener)
            }

            override fun onError(error: CloudError) {
                listener.onError(error.message)
            }
        })
    }

    private fun applySecureConfig(secureConfig: String, listener: Listener) {
        Logger.d("Read all request data: $secureConfig")
        connection.applySecureConfig(kontaktCloud, secureConfig, object : WriteListener {
            override fun onWriteSuccess(response: WriteListener.WriteResponse) {
                // Exceptions thrown by onAuthorized, such as a ReadAllError from validating the
                // response, are caught here and reported through onError instead of escaping the
                // write callback.
                try {
                    listener.onAuthorized(response)
                } catch (readAllError: ReadAllValidator.ReadAllError) {
                    readAllError.printStackTrace()
                    listener.onError("Failed authorization: " + readAllError.responseCode)
                } catch (e: Exception) {
                    e.printStackTrace()
                    listener.onError("Unknown error during validating response: " + e.message + ", " + e)
                }
            }

            override fun onWriteFailure(cause: ErrorCause) {
                // The new Exception is logged only so the stack trace shows where the failure was
                // handled.
                Logger.e(cause.toString(), Exception())
                listener.onError("Error writing authorization token: $cause")
            }
        })
    }

    /**
     * Each authorize call ends in either onAuthorized or onError; failures from the cloud, the
     * write and validation all arrive as a message string.
     */
    internal interface Listener {
        fun onAuthorized(response: WriteListener.WriteResponse)

        fun onError(message: String)
    }
}
