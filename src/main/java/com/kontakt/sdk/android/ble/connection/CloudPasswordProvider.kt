/*
 * Fetches a device password from the cloud: provide asks the credentials endpoint for the given
 * unique id and reports the result to the listener from the cloud callback, as a password or an
 * error message.
 */
package com.kontakt.sdk.android.ble.connection

import android.util.Log
import com.kontakt.sdk.android.cloud.KontaktCloud
import com.kontakt.sdk.android.cloud.response.CloudCallback
import com.kontakt.sdk.android.cloud.response.CloudError
import com.kontakt.sdk.android.cloud.response.CloudHeaders
import com.kontakt.sdk.android.cloud.response.paginated.CredentialsList

class CloudPasswordProvider(
    private val kontaktCloud: KontaktCloud,
    private val uniqueId: String
) : PeerAuthorizerPasswordProvider {

    override fun provide(listener: PeerAuthorizerPasswordProvider.Listener) {
        kontaktCloud.devices().credentials(uniqueId)
            .execute(object : CloudCallback<CredentialsList> {
                override fun onSuccess(response: CredentialsList?, headers: CloudHeaders) {
                    // Only the first credential is used. No credential or a missing password
                    // is reported through the listener's onError.
                    val password = response?.content?.firstOrNull()?.password
                    password?.let {
                        listener.onPassword(it)
                    } ?: listener.onError("Password is empty")
                }

                override fun onError(error: CloudError) {
                    // A new Exception is passed only so that the log entry carries a stack trace,
                    // and the cloud's message reaches the listener unchanged.
                    Log.e(PeerAccessTokenAuthorizer.TAG, error.message, Exception())
                    listener.onError(error.message)
                }
            })
    }
}
