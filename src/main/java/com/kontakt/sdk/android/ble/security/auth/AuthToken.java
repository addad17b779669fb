package com.kontakt.sdk.android.ble.security.auth;

import com.kontakt.sdk.android.ble.security.EncryptedReadAllRequest;
import com.kontakt.sdk.android.cloud.KontaktCloud;
import com.kontakt.sdk.android.cloud.response.CloudCallback;
import com.kontakt.sdk.android.cloud.response.CloudError;
import com.kontakt.sdk.android.cloud.response.CloudHeaders;
import com.kontakt.sdk.android.cloud.response.paginated.CredentialsList;
import com.kontakt.sdk.android.common.TimestampUtil;

/**
 * What authorizes a connection to one device: a read-all request sealed with the device password,
 * with the current time as its token, and the password to open the device's answers.
 */
public class AuthToken {

    private final String token;
    private final String password;

    public AuthToken(String token, String password) {
        this.token = token;
        this.password = password;
    }

    /**
     * The sealed request in Base64.
     */
    public String getToken() {
        return token;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Fetches the device's password from the cloud and makes a token from it.
     */
    public static void obtain(final String uniqueId, KontaktCloud kontaktCloud, final AuthTokenCallback callback) {
        kontaktCloud.devices().credentials(uniqueId).execute(new CloudCallback<CredentialsList>() {
            @Override
            public void onSuccess(CredentialsList response, CloudHeaders headers) {
                if (response == null || response.getContent().isEmpty()) {
                    callback.onError("No credentials for " + uniqueId);
                    return;
                }
                String password = response.getContent().get(0).getPassword();
                int token = (int) TimestampUtil.currentTimeSeconds();
                callback.onSuccess(new AuthToken(new EncryptedReadAllRequest(token, password).getBase64Data(), password));
            }

            @Override
            public void onError(CloudError error) {
                callback.onError(error.getMessage());
            }
        });
    }

    public interface AuthTokenCallback {

        void onSuccess(AuthToken token);

        void onError(String message);
    }
}
