package com.kontakt.sdk.android.ble.connection;

import com.kontakt.sdk.android.ble.dfu.FirmwareUpdateListener;
import com.kontakt.sdk.android.ble.image_streaming.ImageStreamingInput;
import com.kontakt.sdk.android.ble.image_streaming.ImageStreamingListener;
import com.kontakt.sdk.android.ble.security.auth.AuthToken;
import com.kontakt.sdk.android.cloud.KontaktCloud;
import com.kontakt.sdk.android.common.model.Config;
import com.kontakt.sdk.android.common.model.Firmware;
import com.kontakt.sdk.android.common.model.Time;
import com.kontakt.sdk.android.common.profile.RemoteBluetoothDevice;

/**
 * <p>This is main interface of this library. Its sole purpose is to provide easy api to establish connection to bluetooth
 * devices and perform operations on them.
 * </p>
 *
 * <p>
 * To establish connection use {@link #connect(com.kontakt.sdk.android.common.profile.RemoteBluetoothDevice)}
 * or {@link #connect()} method. There are callbacks onConnectionOpened and onErrorOccured, to distinguish between
 * establishing connection and this connection being really connected (onConnected callback).
 * </p>
 *
 * <p>
 * Note that all authenticatedCallable callbacks will not be registered until connection will be authorized. You can capture this event
 * by implementing {@link AuthorizationCallback} interface and then setting it via method
 * {@link #authorize(AuthToken, AuthorizationCallback)}.
 * </p>
 *
 * <p>
 * To stop this connection (ie. when your activity is being destroyed) use {@link #close()} method.
 * Invoke this method only when bluetooth connection is not needed anymore, as if gets closed it cannot be reopened
 * without creating new instance of KontaktDeviceConnection.
 * </p>
 */
public interface KontaktDeviceConnection {

    /**
     * <p>This is listener implementation to authenticate yourself to given connection, this will authenticate
     * only your connection, not other connections initialized in the same application.
     * </p>
     *
     * <p>
     * To authenticate connection pass AuthToken with correct secure token. To obtain
     * secure token use {@link AuthToken#obtain(String, KontaktCloud, AuthToken.AuthTokenCallback)}
     * method.
     * </p>
     *
     * @param token Authorization token.
     * @param listener Listener to be notified on authorization events.
     */
    void authorize(AuthToken token, AuthorizationCallback listener);

    /**
     * <p>Use this method to apply Secure Config Command.
     *
     * The response given to onWriteSuccess method is actually encrypted received response. To decipher it use
     * crypto algorithms provided along with this library in
     * {@link com.kontakt.sdk.android.ble.security.crypton.Crypton} method.
     * </p>
     *
     * @param secureRequest Command to beacon, it should all ready be encrypted by
     *                      {@link com.kontakt.sdk.android.ble.security.crypton.Crypton} method with correct password
     * @param cloud Kontakt cloud that tells whether the device takes the command by streaming.
     * @see #applySecureConfig(KontaktCloud, Config, AuthToken, WriteListener)
     */
    void applySecureConfig(KontaktCloud cloud, String secureRequest, WriteListener listener);

    /**
     * <p>Use this method to apply Secure Config Command.
     * </p>
     *
     * @param config Command to beacon.
     * @param token Authorization token to properly cipher config command.
     *
     * @see com.kontakt.sdk.android.ble.security.auth.AuthToken
     */
    void applySecureConfig(KontaktCloud cloud, Config config, AuthToken token, WriteListener listener);

    /**
     * Executes given secure command on the device.
     *
     * @param secureCommand Command to beacon.
     * @param listener Listener to be notified on write events.
     */
    void executeSecureCommand(String secureCommand, WriteListener listener);

    /**
     * Retrieves actual time from given beacon.
     * @param listener Listener to be notified about reads.
     */
    void readTime(ReadListener<Time> listener);

    /**
     * Synchronizes time with given from {@link KontaktCloud} instance. After this operation is over beacon
     * responds with encrypted string response, to decipher use methods from
     * {@link com.kontakt.sdk.android.ble.security.crypton.Crypton}
     *
     * It is important to understand that beacon by default wont accept this command, as it needs to be
     * authenticated with this method {@link #authorize(AuthToken, AuthorizationCallback)}.
     *
     * @param cloud Kontakt cloud to fetch properly encrypted time command.
     * @param listener Listener to be notified on sync event (either success or failure if something went wrong)
     */
    void syncTime(KontaktCloud cloud, WriteListener listener);

    /**
     * Overloaded {@link #syncTime(KontaktCloud, WriteListener)} method that authorizes with the device
     * password instead of a command from the cloud.
     * @param password the device password
     * @param listener to be notified on time sync correctness
     */
    void syncTime(KontaktCloud cloud, String password, WriteListener listener);

    /**
     * Reads all configuration of the device.
     * @param token Authorization token.
     * @param listener Listener to be notified with read configuration.
     */
    void readAll(AuthToken token, final ReadListener<Config> listener);

    /**
     * @param listener This listener will be notified with light sensor value.
     */
    void readLightSensor(ReadListener<Integer> listener);

    /**
     * Warning it can stop your device from ever being able to start, if wrong firmware will be send.
     *
     * @param firmware Firmware model from cloud. Method will download firmware binary data.
     * @param cloud cloud instance needed to pass to firmware binary downloader
     * @param listener to be notified about progression
     * @param isMeshUpdate for mesh updates.
     */
    void updateFirmware(Firmware firmware, KontaktCloud cloud, FirmwareUpdateListener listener, boolean isMeshUpdate);

    /**
     * Warning it can stop your device from ever being able to start, if wrong firmware will be send.
     *
     * @param firmware Basic firmware object.
     * @param binary Direct image of new firmware.
     * @param listener to be notified about progression.
     * @param isMeshUpdate for mesh updates.
     */
    void updateFirmware(Firmware firmware, byte[] binary, KontaktCloud cloud, FirmwareUpdateListener listener, boolean isMeshUpdate);

    /**
     * Starts image streaming.
     *
     * @param cloud cloud instance
     * @param listener to be notified about progression
     */
    void startImageStreaming(KontaktCloud cloud, ImageStreamingListener listener);

    /**
     * Starts image streaming.
     *
     * @param binary image data.
     * @param listener to be notified about progression.
     */
    void startImageStreaming(KontaktCloud cloud, ImageStreamingListener listener, byte[] binary);

    /**
     * Reads last processed token. For more info check
     * {@link KontaktDeviceConnection#authorizeWithIncrementedPeerSecureToken(KontaktCloud, PeerAccessTokenAuthorizer.Listener, String, boolean)}
     *
     * @param listener to be notified about progression.
     */
    void readLastProcessedToken(ReadListener<Integer> listener);

    /**
     * This is one of the methods of authorizing connection with beacon. You have to pass peer's cloud id
     * and this method will authorize the connection with an incremented peer secure token.
     *
     * @param peerId peer id used to get correct peer token url
     * @param authorizer tells if you can continue
     */
    void authorizeWithIncrementedPeerSecureToken(KontaktCloud cloud, PeerAccessTokenAuthorizer.Listener authorizer, String peerId, boolean isMeshUpdate);

    /**
     * Use this method to establish connection to given device. See method {@link #connect()} to check
     * brief about this method.
     *
     * @param device Device to establish connection to.
     *
     * @return if it started establishing connection properly (authentication and other things are not
     * included in this result).
     */
    boolean connect(RemoteBluetoothDevice device);

    /**
     * <p>Use this method to establish future connection to device that was provided in constructor.
     * Returning true from this method does not mean that connect was successful but that it started
     * it properly.
     * </p>
     *
     * <p>Connection events are reported via callbacks onConnectionOpened and onConnected. First one is called
     * when connection was properly opened. The second one is called when connection is considered as connected.
     * </p>
     *
     * @return if connection was properly initialised. This method <b>wont</b> return information after
     * this connection will established.
     */
    boolean connect();

    /**
     * Disconnects and closes connection to bluetooth device. This method will put this object in
     * unavailable state.
     */
    void close();

    /**
     * @return whether connection with the bluetooth device is established.
     *
     * @see #applySecureConfig(String, WriteListener)
     */
    boolean isConnected();

    /**
     * Only way to find out if connection is authorized and safe to even try send data.
     *
     * @return whether current connection has been authorized therefore it allows sending data that
     * wont be accepted otherwise.
     */
    boolean isAuthenticated();

    /**
     * Only way to find out if connection is disconnected and will not be used anymore.
     *
     * @return whether connection has been closed using method {@link #close()}.
     */
    boolean isClosed();

    /**
     * Gets development version of beacon.
     * @param listener asynchronous call to be notified about result of readout.
     */
    void readDevelopmentVersion(ReadListener<String> listener);

    /**
     * The device this connection targets.
     */
    RemoteBluetoothDevice getDevice();

    /**
     * Applies a secure command to this device. The device is fetched from the cloud: when its model and
     * firmware allow it, the device has the secure streaming characteristic and legacy mode is off, the
     * command is streamed, otherwise it is written by the legacy chained write.
     *
     * @param cloud Kontakt cloud to fetch the device from.
     * @param secureRequest Base64 encoded command to beacon, already encrypted.
     * @param legacyModeEnabled whether the legacy chained write is always used.
     * @param listener Listener to be notified with the device's encrypted response.
     */
    void applySecureConfig(KontaktCloud cloud, String secureRequest, boolean legacyModeEnabled, WriteListener listener);

    /**
     * Overloaded {@link #applySecureConfig(KontaktCloud, String, boolean, WriteListener)} method that fetches
     * the device with the given unique id from the cloud.
     *
     * @param cloud Kontakt cloud to fetch the device from.
     * @param uniqueId unique id of the device to fetch.
     * @param secureRequest Base64 encoded command to beacon, already encrypted.
     * @param forceOldConfigMechanism whether the legacy chained write is always used.
     * @param listener Listener to be notified with the device's encrypted response; an unknown device is
     *                 reported as {@link ErrorCause#ID_NOT_FOUND}.
     */
    void applySecureConfig(KontaktCloud cloud, String uniqueId, String secureRequest, boolean forceOldConfigMechanism,
                           WriteListener listener);

    /**
     * Streams a secure command to the secure streaming characteristic; the device's response arrives
     * as a notification.
     *
     * @param secureRequest Base64 encoded command to beacon, already encrypted.
     * @param listener Listener to be notified with the device's encrypted response.
     */
    void applySecureConfigByStreaming(String secureRequest, WriteListener listener);

    /**
     * Writes a secure command to the secure write characteristic as a chained write.
     *
     * @param secureRequest Base64 encoded command to beacon, already encrypted.
     * @param listener Listener to be notified with the device's encrypted response.
     */
    void applySecureConfigLegacy(String secureRequest, WriteListener listener);

    /**
     * Authorizes with a secure command from the cloud and then synchronizes the device's time.
     *
     * @param cloud Kontakt cloud to fetch the authorization command.
     * @param listener Listener to be notified with the authorization response, or the failure's cause.
     */
    void syncInternalState(KontaktCloud cloud, WriteListener listener);

    /**
     * Starts image streaming with the given input: a calibration, a recalibration, or a raw image
     * read with an existing calibration. The connection is authorized first.
     *
     * @param cloud Kontakt cloud used to authorize the connection.
     * @param listener Listener to be notified about progress, the image or calibration, and errors.
     * @param input what the device is to stream.
     */
    void startImageStreaming(KontaktCloud cloud, ImageStreamingListener listener, ImageStreamingInput input);

    /**
     * Connection lifecycle events. onConnectionOpened comes before service discovery and
     * onConnected after it, so only onConnected means the connection can be used.
     */
    interface ConnectionListener {
        /**
         * Called when connection was established but services are not yet discovered.
         */
        void onConnectionOpened();

        /**
         * Called when connection is ready to use.
         */
        void onConnected();

        /**
         * Called when something went wrong during establishing connection or disconnecting or discovering
         * services.
         * @param status reason of failure.
         */
        void onErrorOccured(int status);

        /**
         * Called when the link to the device is lost or closed.
         */
        void onDisconnected();
    }
}
