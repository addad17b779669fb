package com.kontakt.sdk.android.ble.connection

import android.util.Log
import com.kontakt.sdk.android.cloud.response.CloudCallback
import com.kontakt.sdk.android.cloud.response.CloudError
import com.kontakt.sdk.android.cloud.response.CloudHeaders
import com.kontakt.sdk.android.cloud.response.paginated.CredentialsList

/**
 * Passes the password of the first credentials returned by the cloud to the listener
 */
class CloudPasswordCallback(
        private val listener: PeerAuthorizerPasswordProvider.Listener
) : CloudCallback<CredentialsList> {

    override fun onSuccess(response: CredentialsList, headers: CloudHeaders) {
        // Only the first credentials entry is used and any others are ignored; an empty content
        // list is reported through the listener's onError.
        val passwordString = response.content.firstOrNull()?.password
            ?: return listener.onError("Password is empty")
        listener.onPassword(passwordString)
    }

    override fun onError(error: CloudError) {
        // The new Exception() is logged only to record a stack trace of this call site.
        Log.e(PeerAccessTokenAuthorizer.TAG, error.message, Exception())
        listener.onError(error.message)
    }
}
