/*
 * Authorizes a device connection with a password-based token. authorize gets the password from the
 * provider and chooses an access number, either the current time in seconds or one more than the
 * last token the device processed. It then writes an encrypted read-all request through the
 * connection and validates the reply with the same password. setListener must be called before
 * authorize, because every outcome goes to the lateinit listener, and the callback-registration
 * runnable runs just before onAuthorized.
 */
package com.kontakt.sdk.android.ble.connection

import android.util.Log
import com.kontakt.sdk.android.ble.security.EncryptedReadAllRequest
import com.kontakt.sdk.android.cloud.KontaktCloud
import com.kontakt.sdk.android.common.TimestampUtil

class PeerAccessTokenAuthorizer(
    private val kontaktCloud: KontaktCloud,
    private val peerAuthorizerPasswordProvider: PeerAuthorizerPasswordProvider,
    private val connection: KontaktDeviceConnection,
    private val registerCallbacksRunnable: Runnable,
    private val forceTimeBasedToken: Boolean
) {

    /**
     * Reading this before setListener throws UninitializedPropertyAccessException inside whichever
     * provider or connection callback reports first.
     */
    private lateinit var listener: Listener

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun authorize() {
        peerAuthorizerPasswordProvider.provide(object : PeerAuthorizerPasswordProvider.Listener {
            override fun onPassword(password: String) {
                if (forceTimeBasedToken) {
                    Log.d(TAG, "Forcing time based token")
                    // The time in seconds is narrowed to Int and used as the token, so no read
                    // from the device is needed.
                    applySecureConfig(password, TimestampUtil.currentTimeSeconds().toInt())
                } else {
                    Log.d(TAG, "Reading last authorization token")
                    readLastProcessedToken(password)
                }
            }

            override fun onError(message: String) {
                listener.onError("Failed to obtain authorization credentials: $message")
            }
        })
    }

    private fun readLastProcessedToken(password: String) {
        connection.readLastProcessedToken(
            object : ReadListener<Int> {
                override fun onReadSuccess(accessNumber: Int) {
                    // The next token has to follow the last one processed by the device
                    applySecureConfig(password, accessNumber + 1)
                }

                override fun onReadFailure(cause: ErrorCause) {
                    Log.e(TAG, cause.toString(), Exception())
                    listener.onError("Error reading previously stored authorization token: $cause")
                }
            }
        )
    }

    private fun applySecureConfig(password: String, accessNumber: Int) {
        Log.d(TAG, "Applying secure config with token: $accessNumber")
        val readAllRequest = EncryptedReadAllRequest(accessNumber, password)
        connection.applySecureConfig(kontaktCloud, readAllRequest.base64Data, object : WriteListener {
            override fun onWriteSuccess(response: WriteListener.WriteResponse) {
                try {
                    // validate throws on a rejected reply, so callbacks are registered and
                    // onAuthorized is reached only after it passes.
                    ReadAllValidator(password).validate(response.extra)
                    registerCallbacksRunnable.run()
                    listener.onAuthorized(response)
                } catch (readAllError: ReadAllValidator.ReadAllError) {
                    readAllError.printStackTrace()
                    listener.onError("Failed authorization: ${readAllError.responseCode}")
                } catch (e: Exception) {
                    e.printStackTrace()
                    listener.onError("Unknown error during validating response: ${e.message}, $e")
                }
            }

            override fun onWriteFailure(cause: ErrorCause) {
                Log.e(TAG, cause.toString(), Exception())
                listener.onError("Error writing authorization token: $cause")
            }
        })
    }

    interface Listener {
        fun onAuthorized(response: WriteListener.WriteResponse)
        fun onError(msg: String)
    }

    companion object {
        /**
         * TAG is the literal string shown, and CloudPasswordProvider logs under it too.
         */
        val TAG = "javaClass"
    }

}
