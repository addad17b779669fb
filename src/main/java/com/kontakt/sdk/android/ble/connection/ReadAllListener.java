package com.kontakt.sdk.android.ble.connection;

import com.google.gson.Gson;
import com.kontakt.sdk.android.common.model.Config;

import java.nio.charset.StandardCharsets;

/**
 * Turns the device's answer to a read-all request into its configuration.
 */
abstract class ReadAllListener {

    abstract void onResponseReceived(String response);

    abstract void onReadFailure(ErrorCause cause);

    static ReadAllListener noop() {
        return new ReadAllListener() {
            @Override
            void onResponseReceived(String response) {
            }

            @Override
            void onReadFailure(ErrorCause cause) {
            }
        };
    }

    /**
     * Opens the answer with the password and hands the configuration, sent as JSON, to the
     * listener; a refused request or an answer that does not open fails the read.
     */
    static ReadAllListener create(final ReadListener<Config> listener, final String password) {
        return new ReadAllListener() {
            @Override
            void onResponseReceived(String response) {
                try {
                    byte[] data = new ReadAllValidator(password).validate(response);
                    listener.onReadSuccess(new Gson().fromJson(new String(data, StandardCharsets.UTF_8), Config.class));
                } catch (Exception e) {
                    listener.onReadFailure(ReadAllValidator.causeOf(e));
                }
            }

            @Override
            void onReadFailure(ErrorCause cause) {
                listener.onReadFailure(cause);
            }
        };
    }
}
