package com.kontakt.sdk.android.ble.connection;

import com.kontakt.sdk.android.ble.security.auth.AuthToken;
import com.kontakt.sdk.android.cloud.KontaktCloud;
import com.kontakt.sdk.android.cloud.response.CloudCallback;
import com.kontakt.sdk.android.cloud.response.CloudError;
import com.kontakt.sdk.android.cloud.response.CloudHeaders;
import com.kontakt.sdk.android.cloud.response.paginated.Configs;
import com.kontakt.sdk.android.common.profile.RemoteBluetoothDevice;
import com.kontakt.sdk.android.common.util.SDKPreconditions;

/**
 * This service is used to authorize connection. It will register all authenticatedCallable callbacks
 * and user callback via {@link AuthorizationCallback} after successful authentication, that
 * means that firmware accepted our authentication command and granted access to secure data
 * (the readAll response is validated to verify that it was success).
 * If there was any error error message will be reported via method {@link AuthorizationCallback#onError(String)}
 *
 */
public class ConnectionAuthorizationService {

    /**
     * This service uses this callback to notify about authorization events.
     */
    public interface AuthorizationCallback {

        /**
         * Called when connection was authorized successfully.
         */
        void onAuthorized();

        /**
         * Called when there was something went wrong with authorization.
         * @param errorMessage Error cause.
         */
        void onError(String errorMessage);
    }

    private final KontaktCloud kontaktCloud;
    private final RemoteBluetoothDevice device;
    private final KontaktDeviceConnection connection;
    /**
     * Run once authorization succeeds, to register the callbacks that need an authorized
     * connection.
     */
    private final Runnable registerCallbacksRunnable;
    private final boolean forceOldConfigMechanism;

    private AuthorizationCallback authorizationCallback;

    /**
     * Factory that creates new instance for given params
     * @return instance of ConnectionAuthorizationService for given params
     */
    public static ConnectionAuthorizationService create(RemoteBluetoothDevice device, KontaktCloud kontaktCloud, KontaktDeviceConnection connection, boolean forceOldConfigMechanism, Runnable registerCallbacksRunnable) {
        return new ConnectionAuthorizationService(device, kontaktCloud, connection, forceOldConfigMechanism, registerCallbacksRunnable);
    }

    /**
     * For internal use only.
     */
    ConnectionAuthorizationService(RemoteBluetoothDevice device, KontaktCloud kontaktCloud, KontaktDeviceConnection connection, boolean forceOldConfigMechanism, Runnable registerCallbacksRunnable) {
        // All four collaborators are required, so a missing one fails at construction rather than
        // partway through the asynchronous flow.
        SDKPreconditions.checkNotNull(kontaktCloud);
        SDKPreconditions.checkNotNull(device);
        SDKPreconditions.checkNotNull(connection);
        SDKPreconditions.checkNotNull(registerCallbacksRunnable);

        this.kontaktCloud = kontaktCloud;
        this.device = device;
        this.connection = connection;
        this.registerCallbacksRunnable = registerCallbacksRunnable;
        this.forceOldConfigMechanism = forceOldConfigMechanism;
    }

    /**
     * This method is a must-call before {@link #authorize()} as it is used to report authorization events.
     *
     * @param authorizationCallback Authorization callback.
     */
    public void setAuthorizationCallback(AuthorizationCallback authorizationCallback) {
        this.authorizationCallback = authorizationCallback;
    }

    /**
     * <p>Starts authorization flow. It will fetch all required data from kontakt cloud and
     * then send prepared authentication command to firmware.</p>
     * This method requires that you set {@link AuthorizationCallback} first.
     */
    public void authorize() {
        // Fails fast, because every later asynchronous step reports its result only through this
        // callback.
        SDKPreconditions.checkNotNull(authorizationCallback, "AuthorizationCallback must be set first.");

        // The flow is chained: first the token, then the device's config from the cloud, then the
        // secure request sent to the device. Each failure stops the chain and is reported once
        // through reportError.
        AuthToken.obtain(device.getUniqueId(), kontaktCloud, new AuthToken.AuthTokenCallback() {
            @Override
            public void onSuccess(AuthToken token) {
                kontaktCloud.configs()
                        .readAll()
                        .withIds(device.getUniqueId())
                        .execute(createCloudCallback(token));
            }

            @Override
            public void onError(String e) {
                reportError("Error while downloading authorization token: " + e);
            }
        });
    }

    private CloudCallback<Configs> createCloudCallback(AuthToken token) {
        return new CloudCallback<Configs>() {
            @Override
            public void onSuccess(Configs response, CloudHeaders headers) {
                // An empty result means the cloud holds no secure request for this device, so
                // there is nothing to send.
                if (response.getContent().size() == 0) {
                    reportError("No authorization command available for this beacon");
                    return;
                }

                // Only the first config is used, even if the cloud returns several for the same
                // unique id.
                String command = response.getContent().get(0).getSecureRequest();
                if (command == null || command.trim().isEmpty()) {
                    reportError("Authorization command is null or empty");
                    return;
                }

                sendAuthorizationCommand(token, command);
            }

            @Override
            public void onError(CloudError error) {
                reportError("Error while downloading authorization command: " + error);
            }
        };
    }

    /**
     * The device's response to the secure request is validated against the token password. A write
     * that succeeds at the GATT level can still carry an error code, and that counts as a failure.
     */
    void sendAuthorizationCommand(final AuthToken token, String secureRequest) {
        connection.applySecureConfig(kontaktCloud, secureRequest, forceOldConfigMechanism, new WriteListener() {
            @Override
            public void onWriteSuccess(WriteResponse response) {
                try {
                    new ReadAllValidator(token.getPassword()).validate(response.getExtra());
                    onAuthorizationCommandWriteSuccess();
                } catch (ReadAllValidator.ReadAllError readAllError) {
                    readAllError.printStackTrace();
                    reportError("Error authorizing: " + readAllError.responseCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    reportError("Unknown error during validating response: " + e.getMessage() + ", " + e);
                }
            }

            @Override
            public void onWriteFailure(ErrorCause cause) {
                reportError("Authorization failed: " + cause.name());
            }
        });
    }

    /**
     * After command to authorize was send correctly to connection we may consider authorization success
     * and register all authenticatedCallable callbacks that we couldn't register because of missing authorization.
     */
    public void onAuthorizationCommandWriteSuccess() {
        // The callbacks are registered before onAuthorized is raised, so the listener can use
        // authenticated features at once. If no callback is set, nothing happens, the registration
        // included.
        if (authorizationCallback != null && registerCallbacksRunnable != null) {
            registerCallbacksRunnable.run();
            authorizationCallback.onAuthorized();
        }
    }

    /**
     * Errors are dropped silently when no callback is set.
     */
    void reportError(String message) {
        if (authorizationCallback != null) {
            authorizationCallback.onError(message);
        }
    }
}
