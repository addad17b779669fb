/*
 * Callback for an authorization's outcome: success carries no data, failure carries an ErrorCause.
 */
package com.kontakt.sdk.android.ble.connection;

public interface AuthorizationCallback {

    /**
     * Shared instance that ignores both outcomes.
     */
    AuthorizationCallback NOOP_CALLBACK = new AuthorizationCallback() {
        @Override
        public void onSuccess() {}
        @Override
        public void onFailure(ErrorCause cause) {}
    };

    void onSuccess();

    /**
     * @param cause what caused error during process
     */
    void onFailure(ErrorCause cause);
}
