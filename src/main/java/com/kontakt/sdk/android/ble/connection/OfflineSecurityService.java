package com.kontakt.sdk.android.ble.connection;

import android.util.Base64;

import com.google.gson.Gson;
import com.kontakt.sdk.android.ble.security.SecureFormat;
import com.kontakt.sdk.android.ble.security.auth.AuthToken;
import com.kontakt.sdk.android.cloud.KontaktCloud;
import com.kontakt.sdk.android.common.model.Config;

import java.nio.charset.StandardCharsets;

/**
 * Applies a configuration without a secure request from the cloud: the request is sealed here with
 * the token's password, its token following the last one the device processed.
 */
class OfflineSecurityService {

    private final KontaktDeviceConnection connection;
    private boolean closed;

    /**
     * The cloud is not needed, since the request is made on this device.
     */
    OfflineSecurityService(KontaktCloud kontaktCloud, KontaktDeviceConnection connection) {
        this.connection = connection;
    }

    void applySecureConfig(final Config config, final AuthToken authToken, final WriteListener listener) {
        connection.readLastProcessedToken(new ReadListener<Integer>() {
            @Override
            public void onReadSuccess(Integer lastToken) {
                if (closed) {
                    return;
                }
                byte[] json = new Gson().toJson(config).getBytes(StandardCharsets.UTF_8);
                byte[] request = SecureFormat.request(authToken.getPassword(), SecureFormat.CONFIG, lastToken + 1, json);
                connection.applySecureConfigLegacy(Base64.encodeToString(request, Base64.NO_WRAP),
                        validating(authToken.getPassword(), listener));
            }

            @Override
            public void onReadFailure(ErrorCause cause) {
                listener.onWriteFailure(cause);
            }
        });
    }

    /**
     * Passes a write on only when the device's answer opens with the password and carries the OK
     * response code.
     */
    private WriteListener validating(final String password, final WriteListener listener) {
        return new WriteListener() {
            @Override
            public void onWriteSuccess(WriteResponse response) {
                try {
                    new ReadAllValidator(password).validate(response.getExtra());
                    listener.onWriteSuccess(response);
                } catch (Exception e) {
                    listener.onWriteFailure(ReadAllValidator.causeOf(e));
                }
            }

            @Override
            public void onWriteFailure(ErrorCause cause) {
                listener.onWriteFailure(cause);
            }
        };
    }

    void close() {
        closed = true;
    }
}
