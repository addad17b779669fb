/*
 * Supplies a device password through a listener, either as the password or as an error message.
 */
package com.kontakt.sdk.android.ble.connection

interface PeerAuthorizerPasswordProvider {

    fun provide(listener: Listener)

    interface Listener {
        fun onPassword(password: String)
        fun onError(message: String)
    }
}
