/*
 * Supplies a fixed password given at construction, reported at once and without errors.
 */
package com.kontakt.sdk.android.ble.connection

class OfflinePasswordProvider(
    private val password: String
) : PeerAuthorizerPasswordProvider {

    override fun provide(listener: PeerAuthorizerPasswordProvider.Listener) {
        listener.onPassword(password)
    }

}
