/*
 * Drives one BLE GATT session with a device: it opens and closes the link through a
 * GattController, keeps the discovered service store, and runs reads, plain and secure writes,
 * authorization flows and longer helper sessions on top of it. The helper sessions are firmware
 * update, image streaming, diagnostics, logging, network observation, monitor commands and secure
 * config streaming. The GattController reports back through the package-private on* methods, which
 * update state and serviceStore and route each result to whichever listener currently fills the
 * matching single slot. Every slot starts as a no-op and most operations call
 * unregisterAllListeners before registering their own, so only one request is expected in flight
 * at a time and results meant for an earlier request are dropped. Helpers are created lazily,
 * reused until close(), and share the same gattController and serviceStore; the secure config
 * stream, the image streamer and the firmware update controller are built anew for each call.
 */
package com.kontakt.sdk.android.ble.connection;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.kontakt.sdk.android.ble.configStreaming.SecureConfigStream;
import com.kontakt.sdk.android.ble.configStreaming.SecureConfigStreamImpl;
import com.kontakt.sdk.android.ble.configStreaming.SecureStreamListener;
import com.kontakt.sdk.android.ble.configStreaming.SecureStreamResponse;
import com.kontakt.sdk.android.ble.dfu.DfuController;
import com.kontakt.sdk.android.ble.dfu.DfuControllerImpl;
import com.kontakt.sdk.android.ble.dfu.FirmwareUpdateListener;
import com.kontakt.sdk.android.ble.dfu.firmwares.FirmwareFilesManager;
import com.kontakt.sdk.android.ble.dfu.firmwares.IFirmwareFilesManager;
import com.kontakt.sdk.android.ble.diagnostics.networks.NetworksListener;
import com.kontakt.sdk.android.ble.diagnostics.networks.NetworksPrompter;
import com.kontakt.sdk.android.ble.diagnostics.networks.NetworksPrompterImpl;
import com.kontakt.sdk.android.ble.diagnostics.report.Diagnostics;
import com.kontakt.sdk.android.ble.diagnostics.report.DiagnosticsImpl;
import com.kontakt.sdk.android.ble.diagnostics.report.ReportListener;
import com.kontakt.sdk.android.ble.exception.CharacteristicAbsentException;
import com.kontakt.sdk.android.ble.exception.ServiceAbsentException;
import com.kontakt.sdk.android.ble.image_streaming.ImageStreamer;
import com.kontakt.sdk.android.ble.image_streaming.ImageStreamerImpl;
import com.kontakt.sdk.android.ble.image_streaming.ImageStreamingInput;
import com.kontakt.sdk.android.ble.image_streaming.ImageStreamingListener;
import com.kontakt.sdk.android.ble.kiocc.KioCCConnection;
import com.kontakt.sdk.android.ble.kiocc.KioCCListener;
import com.kontakt.sdk.android.ble.logs.BleLogger;
import com.kontakt.sdk.android.ble.logs.BleLoggerImpl;
import com.kontakt.sdk.android.ble.logs.BleLogsListener;
import com.kontakt.sdk.android.ble.monitor.readStorage.ReadStorageListener;
import com.kontakt.sdk.android.ble.monitor.readStorage.ReadStorageRequest;
import com.kontakt.sdk.android.ble.monitor.readStorage.ReadStorageUtils;
import com.kontakt.sdk.android.ble.monitor.slotState.MonitorStateListener;
import com.kontakt.sdk.android.ble.monitor.slotState.SlotStateRequest;
import com.kontakt.sdk.android.ble.security.auth.AuthToken;
import com.kontakt.sdk.android.ble.spec.BluetoothDeviceCharacteristic;
import com.kontakt.sdk.android.ble.spec.KontaktDeviceCharacteristic;
import com.kontakt.sdk.android.ble.spec.SlotStateUtils;
import com.kontakt.sdk.android.ble.util.ByteUtils;
import com.kontakt.sdk.android.cloud.KontaktCloud;
import com.kontakt.sdk.android.cloud.response.CloudCallback;
import com.kontakt.sdk.android.cloud.response.CloudError;
import com.kontakt.sdk.android.cloud.response.CloudHeaders;
import com.kontakt.sdk.android.cloud.response.paginated.Devices;
import com.kontakt.sdk.android.common.KontaktSDK;
import com.kontakt.sdk.android.common.log.Logger;
import com.kontakt.sdk.android.common.model.Config;
import com.kontakt.sdk.android.common.model.Device;
import com.kontakt.sdk.android.common.model.Firmware;
import com.kontakt.sdk.android.common.model.Network;
import com.kontakt.sdk.android.common.model.Time;
import com.kontakt.sdk.android.common.profile.DeviceProfile;
import com.kontakt.sdk.android.common.profile.ISecureProfile;
import com.kontakt.sdk.android.common.profile.RemoteBluetoothDevice;
import com.kontakt.sdk.android.common.util.SecureProfileUtils;
import com.kontakt.sdk.android.common.util.VersionUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

import static com.kontakt.sdk.android.common.util.SDKPreconditions.checkArgument;
import static com.kontakt.sdk.android.common.util.SDKPreconditions.checkNotNull;
import static com.kontakt.sdk.android.common.util.SDKPreconditions.checkNotNullOrEmpty;
import static com.kontakt.sdk.android.common.util.SDKPreconditions.checkState;

/**
 * Serves the device, old gateway and new gateway connection interfaces from one object, so gateway
 * reads and writes share the same listener slots, state and service store as device operations.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class KontaktDeviceConnectionImpl implements KontaktDeviceConnection, KontaktOldGatewayConnection, KontaktNewGatewayConnection {

	/**
	 * Looked up on the light sensor characteristic to get the descriptor whose write turns
	 * notifications on; it is the standard Bluetooth client characteristic configuration
	 * descriptor.
	 */
	private static final String NOTIFICATION_CONFIGURATION_DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";
	/**
	 * Every state except DISCONNECTED, so isConnected is true from link up through authentication;
	 * only AUTHENTICATED passes the isAuthenticated checks that guard writes.
	 */
	private static final Set<State> CONNECTION_AVAILABLE_STATES = EnumSet.of(State.CONNECTED, State.AUTHENTICATED,
																			 State.AUTHENTICATING,
																			 State.CHARACTERISTICS_REQUESTING);
	/**
	 * Used only in syncTimeOnAuthorizedConnection, where the written time is shifted forward by
	 * this amount.
	 */
	private static final int DEFAULT_DEVICE_TIME_CHARACTERISTIC_DELAY = 560;
	/**
	 * Written through onConnectionStateChange and read from other threads, hence volatile; it
	 * starts DISCONNECTED so isConnected is false before connect().
	 */
	volatile State state = State.DISCONNECTED;
	/**
	 * Non-null exactly while a connection is open: isClosed tests this field, connect() sets it
	 * and close() clears it.
	 */
	GattController gattController;
	private final Context context;
	/**
	 * Replaced by connect(RemoteBluetoothDevice); operations validate against and authorize for
	 * whatever device is set at call time.
	 */
	private RemoteBluetoothDevice device;
	private final ConnectionListener connectionListener;
	/**
	 * Default passed to the authorization services built here; the five-argument applySecureConfig
	 * has a parameter of the same name that takes precedence there.
	 */
	private final boolean forceOldConfigMechanism;
	/**
	 * Set by onServicesDiscovered and cleared by onDisconnected, so it is null before discovery
	 * and after any disconnect; several methods check for that before use.
	 */
	private KontaktDeviceServiceStore serviceStore;
	private DfuController dfuController;
	private ImageStreamer imageStreamer;
	private Diagnostics diagnostics;
	private NetworksPrompter networksPrompter;
	private OfflineSecurityService offlineService;
	private BleLogger bleLogger;
	private SecureConfigStream secureConfigStream;
	private KioCCConnection kioCCConnection;

	/* Result listeners */
	ReadAllListener readAllListener = ReadAllListener.noop();
	/**
	 * Slot filled by readTime and served when the current time characteristic is read.
	 */
	ReadListener<Time> readTimeListener = createNoopReadListener();
	/**
	 * Shared by readLightSensor, readNetworksCount and readLastProcessedToken; a light sensor
	 * notification and an integer characteristic read both land here.
	 */
	ReadListener<Integer> readIntegerListener = createNoopReadListener();
	private ReadListener<String> readStringListener = createNoopReadListener();
	ReadListener<Network> readNetworkListener = createNoopReadListener();
	/**
	 * Slot for the current write; onCharacteristicWritten and refused overwrite calls report
	 * through it.
	 */
	WriteListener writeListener = WriteListener.NOOP_LISTENER;
	/**
	 * Notified alongside writeListener on every characteristic write result, so it must be the
	 * no-op callback whenever no authorization is pending.
	 */
	AuthorizationCallback authorizationCallback = AuthorizationCallback.NOOP_CALLBACK;
	/**
	 * Helper sessions (diagnostics, logger, DFU, streaming, KioCC) take this and the change slot
	 * to receive descriptor write results and notifications.
	 */
	WriteDescriptorListener writeDescriptorListener = WriteDescriptorListener.NOOP_LISTENER;
	ChangeCharacteristicListener changeCharacteristicListener = ChangeCharacteristicListener.NOOP_LISTENER;

	/**
	 * Fails through checkArgument if the SDK is not initialized and through checkNotNull on a null
	 * device or listener. The context itself is not checked, so a null one throws on
	 * getApplicationContext. Keeping the application context means the connection never holds on
	 * to an Activity that was passed in.
	 */
	KontaktDeviceConnectionImpl(Context context,
								RemoteBluetoothDevice bluetoothDevice,
								boolean forceOldConfigMechanism,
								ConnectionListener connectionListener) {
		checkArgument(KontaktSDK.isInitialized(), "Kontakt.io SDK has not been initialized.");
		checkNotNull(bluetoothDevice, "Beacon device is null.");
		checkNotNull(connectionListener, "Connection listener is null.");

		this.context = context.getApplicationContext();
		this.device = bluetoothDevice;
		this.connectionListener = connectionListener;
		this.forceOldConfigMechanism = forceOldConfigMechanism;
	}

	KontaktDeviceConnectionImpl(Context context,
								ISecureProfile secureProfile,
								boolean forceOldConfigMechanism,
								ConnectionListener connectionListener) {
		// The null check runs before conversion, so a null profile fails with this message rather
		// than somewhere inside SecureProfileUtils.
		this(context,
			 SecureProfileUtils.asRemoteBluetoothDevice(checkNotNull(secureProfile, "Secure Profile is null.")),
			 forceOldConfigMechanism,
			 connectionListener);
	}

	protected KontaktDeviceConnectionImpl(Context context,
										  ISecureProfile secureProfile,
										  ConnectionListener connectionListener,
										  KontaktDeviceServiceStore serviceStore,
										  DfuController dfuController,
										  boolean forceOldConfigMechanism) {
		this(context, secureProfile, forceOldConfigMechanism, connectionListener);
		// Lets the store and DFU controller be supplied up front; updateFirmware still builds a
		// controller for each call, so the supplied one is only closed by close().
		this.serviceStore = serviceStore;
		this.dfuController = dfuController;
	}

	@Override
	public RemoteBluetoothDevice getDevice() {
		return device;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public synchronized boolean connect() {
		if (!isClosed()) {
			throw new IllegalStateException("Previous connection is not closed.");
		}

		if (gattController == null) {
			try {
				gattController = GattControllerFactory.createGattController(context, this, device);
				return gattController.connect();
			} catch (RemoteException e) {
				Logger.e(e.getMessage());
			}
		}
		return false;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public synchronized boolean connect(RemoteBluetoothDevice device) {
		// Swaps the target device before connecting; the device stays replaced even if connect()
		// then throws because the previous connection is still open.
		this.device = device;
		return connect();
	}

	@Override
	public synchronized boolean isConnected() {
		return CONNECTION_AVAILABLE_STATES.contains(state);
	}

	@Override
	public synchronized boolean isAuthenticated() {
		return state == State.AUTHENTICATED;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public synchronized void close() {
		if (isConnected()) {
			disconnect();
		}

		Logger.d("Closing connection");

		if (dfuController != null) {
			dfuController.close();
		}

		if (imageStreamer != null) {
			imageStreamer.close();
		}

		if (gattController != null) {
			gattController.close();
		}

		if (offlineService != null) {
			offlineService.close();
		}

		if (diagnostics != null) {
			diagnostics.close();
		}

		if (networksPrompter != null) {
			networksPrompter.close();
		}

		if (kioCCConnection != null) {
			kioCCConnection.close();
		}

		// Done before the references are dropped so that a late callback cannot reach a listener
		// belonging to a closed operation.
		unregisterAllListeners();

		gattController = null;
		dfuController = null;
		imageStreamer = null;
		offlineService = null;
		diagnostics = null;
		networksPrompter = null;
		kioCCConnection = null;
		bleLogger = null;
		secureConfigStream = null;
	}

	/**
	 * Only asks the controller to disconnect; gattController is kept, so the connection does not
	 * count as closed until close() clears it.
	 */
	private synchronized void disconnect() {
		if (gattController != null) {
			Logger.d("Disconnecting from beacon device");
			gattController.disconnect();
		}
		else {
			Logger.d("Connection was not initialized");
		}
	}

	@Override
	public synchronized boolean isClosed() {
		// Closed depends only on the controller, not on state: a dropped link with a live
		// controller is neither connected nor closed.
		return gattController == null;
	}

	@Override
	public synchronized void authorize(AuthToken token, AuthorizationCallback callback) {
		checkNotNull(token, "AuthToken can't be null");
		checkNotNull(callback, "AuthorizationCallback can't be null");

		OperationType.AUTHORIZATION.validate(device);

		// Cleared first so the new callback is the only non-no-op slot when the write result
		// arrives.
		unregisterAllListeners();
		registerAuthorizationCallback(callback);

		byte[] tokenValue = Base64.decode(token.getToken(), Base64.DEFAULT);
		try {
			overwriteSecure(serviceStore.getSecureWriteCharacteristic(), tokenValue, WriteListener.NOOP_LISTENER, true);
		}
		catch (Exception e) {
			// Any exception lands here, whether a null serviceStore, an absent characteristic, or
			// a failed closed or authenticated check inside overwriteSecure, and all are reported
			// as FEATURE_NOT_SUPPORTED.
			authorizationCallback.onFailure(ErrorCause.FEATURE_NOT_SUPPORTED);
			unregisterAllListeners();
		}
	}

	@Override
	public void syncInternalState(KontaktCloud kontaktCloud, final WriteListener listener) {
		checkNotNull(listener, "Listener is null.");
		checkNotNull(kontaktCloud, "kontaktCloud is null.");

		unregisterAllListeners();

		SyncInternalStateAuthorizer service = new SyncInternalStateAuthorizer(device, kontaktCloud, this);

		service.setListener(new SyncInternalStateAuthorizer.Listener() {

			@Override
			public void onAuthorized(@NotNull WriteListener.WriteResponse response) {
				// A successful time write forwards the stored authorization response, while a
				// failed write passes its own cause through unchanged.
				ForwardingWriteListener forwardingWriteListener = new ForwardingWriteListener(listener);
				forwardingWriteListener.setResponseToForward(response);
				syncTimeOnAuthorizedConnection(forwardingWriteListener);
			}

			@Override
			public void onError(@NotNull String message) {
				listener.onWriteFailure(ErrorCause.AUTHORIZATION_FAILED);
			}
		});

		service.authorize();
	}

	@Override
	public synchronized void syncTime(KontaktCloud kontaktCloud, final WriteListener listener) {
		checkNotNull(listener, "Listener is null.");
		checkNotNull(kontaktCloud, "kontaktCloud is null.");

		try {

			// use checks for serviceStore as state can be DISCONNECTED
			if (serviceStore == null || serviceStore.getDeviceTimeCharacteristic() == null) {
				listener.onWriteFailure(ErrorCause.MISSING_CHARACTERISTIC);
				return;
			}

			unregisterAllListeners();

			// The post-authorization hook only logs, since a time write needs no notification or
			// descriptor listeners.
			ConnectionAuthorizationService authorizationService = new ConnectionAuthorizationService(
					device,
					kontaktCloud,
					this,
					forceOldConfigMechanism,
					() -> Logger.d("No post-authorization registration callback required"));

			if (isAuthenticated()) {
				syncTimeOnAuthorizedConnection(listener);
			}
			else {
				authorizationService.setAuthorizationCallback(new ConnectionAuthorizationService.AuthorizationCallback() {

					@Override
					public void onAuthorized() {
						syncTimeOnAuthorizedConnection(listener);
					}

					@Override
					public void onError(String message) {
						listener.onWriteFailure(ErrorCause.AUTHORIZATION_FAILED);
					}
				});

				authorizationService.authorize();
			}

		}
		catch (ServiceAbsentException e) {
			listener.onWriteFailure(ErrorCause.INTERNAL_ERROR);
		}
		catch (CharacteristicAbsentException e) {
			listener.onWriteFailure(ErrorCause.MISSING_CHARACTERISTIC);
		}
	}

	@Override
	public void syncTime(KontaktCloud kontaktCloud, String password, final WriteListener listener) {
		checkNotNull(listener, "Listener is null.");
		checkArgument(!TextUtils.isEmpty(password), "password is empty.");

		OperationType.SYNC_TIME.validate(device);
		unregisterAllListeners();

		PeerAccessTokenAuthorizer authorizationService = new PeerAccessTokenAuthorizer(
				kontaktCloud,
				new OfflinePasswordProvider(password),
				this,
				() -> Logger.d("No post-authorization registration callback required"),
				false);

		authorizationService.setListener(new PeerAccessTokenAuthorizer.Listener() {
			@Override
			public void onAuthorized(@NotNull WriteListener.WriteResponse response) {
				ForwardingWriteListener forwardingWriteListener = new ForwardingWriteListener(listener);
				forwardingWriteListener.setResponseToForward(response);
				syncTimeOnAuthorizedConnection(forwardingWriteListener);
			}

			@Override
			public void onError(@NotNull String message) {
				listener.onWriteFailure(ErrorCause.AUTHORIZATION_FAILED);
			}
		});

		authorizationService.authorize();
	}

	/**
	 * Shared tail of every time sync path. It clears the slots again so that nothing registered
	 * during authorization receives the time write result, then issues a non-chained secure write
	 * whose outcome comes back through onCharacteristicWritten to the given listener.
	 */
	private void syncTimeOnAuthorizedConnection(WriteListener listener) {
		try {
			unregisterAllListeners();

			/**
			 * Current time characteristic is set up to include a delay, in order to
			 * compensate for the delay it takes to send the value and to receive a response.
			 * It is set to {@link #DEFAULT_DEVICE_TIME_CHARACTERISTIC_DELAY}.
			 */
			Time time = Time.getCurrentUTCDelayedBy(DEFAULT_DEVICE_TIME_CHARACTERISTIC_DELAY);
			overwriteSecure(serviceStore.getDeviceTimeCharacteristic(), time.toBleValue(), listener, false);
		}
		catch (Exception e) {
			listener.onWriteFailure(ErrorCause.FEATURE_NOT_SUPPORTED);
		}
	}

	/**
	 * Replaces the success payload with a response captured earlier; if setResponseToForward was
	 * never called, null is forwarded.
	 */
	private static class ForwardingWriteListener implements WriteListener {

		private final WriteListener listener;
		private WriteResponse responseToForward;

		private ForwardingWriteListener(WriteListener listener) {
			this.listener = listener;
		}

		public void setResponseToForward(WriteResponse responseToForward) {
			this.responseToForward = responseToForward;
		}

		@Override
		public void onWriteSuccess(WriteResponse response) {
			listener.onWriteSuccess(responseToForward);
		}

		@Override
		public void onWriteFailure(ErrorCause cause) {
			listener.onWriteFailure(cause);
		}
	}

	@Override
	public synchronized void readAll(AuthToken token, ReadListener<Config> listener) {
		checkNotNull(token, "AuthToken is null");
		checkNotNull(listener, "Listener is null");

		OperationType.SECURE_COMMAND.validate(device);

		unregisterAllListeners();

		registerReadAllListener(ReadAllListener.create(listener, token.getPassword()));

		byte[] authValue = Base64.decode(token.getToken(), Base64.DEFAULT);
		try {
			overwriteSecure(serviceStore.getSecureWriteCharacteristic(), authValue, WriteListener.NOOP_LISTENER, true);
		}
		catch (Exception e) {
			// This is the listener just registered; the slots are reset afterwards so any late
			// write callback is ignored.
			readAllListener.onReadFailure(ErrorCause.FEATURE_NOT_SUPPORTED);
			unregisterAllListeners();
		}
	}

	@Override
	public synchronized void readTime(final ReadListener<Time> listener) {
		checkNotNull(listener, "Listener is null");

		OperationType.READ_TIME.validate(device);

		unregisterAllListeners();

		BluetoothDeviceCharacteristic characteristic = null;

		try {
			characteristic = serviceStore.getDeviceTimeCharacteristic();
		}
		catch (Exception e) {
			listener.onReadFailure(ErrorCause.FEATURE_NOT_SUPPORTED);
			unregisterAllListeners();
			return;
		}

		registerReadTimeListener(listener);

		// False means the read was not started, so no callback will follow and the slot is cleared
		// here.
		if (!gattController.readCharacteristic(characteristic)) {
			listener.onReadFailure(ErrorCause.GATT_FAILURE);
			unregisterAllListeners();
		}
	}

	@Override
	public synchronized void readLightSensor(ReadListener<Integer> listener) {
		checkNotNull(listener, "Listener is null");

		OperationType.READ_LIGHT_SENSOR.validate(device);

		unregisterAllListeners();

		BluetoothDeviceCharacteristic characteristic;
		BluetoothGattDescriptor descriptor;

		try {
			characteristic = serviceStore.getLightSensorCharacteristic();
			descriptor = characteristic.getDescriptor(UUID.fromString(NOTIFICATION_CONFIGURATION_DESCRIPTOR_UUID));
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		}
		catch (Exception e) {
			listener.onReadFailure(ErrorCause.FEATURE_NOT_SUPPORTED);
			unregisterAllListeners();
			return;
		}

		registerReadIntListener(listener);

		// Short-circuits: the descriptor is written only if local notification was enabled, and
		// either failure means no values will arrive.
		if (!gattController.setCharacteristicNotification(characteristic, true)
				|| !gattController.writeDescriptor(descriptor)) {
			listener.onReadFailure(ErrorCause.GATT_FAILURE);
			unregisterAllListeners();
		}
	}

	@Override
	public synchronized void applySecureConfig(KontaktCloud kontaktCloud, String encodedSecureConfig,
											   WriteListener writeListener) {
		// Legacy mode off, so the streaming path is chosen whenever the device qualifies.
		applySecureConfig(kontaktCloud, encodedSecureConfig, false, writeListener);
	}

	@Override
	public synchronized void applySecureConfig(KontaktCloud kontaktCloud, String encodedSecureConfig,
											   boolean legacyModeEnabled, WriteListener writeListener) {
		// Uses the current device's unique id for the cloud lookup.
		applySecureConfig(kontaktCloud, device.getUniqueId(), encodedSecureConfig, legacyModeEnabled, writeListener);
	}

	@Override
	public synchronized void applySecureConfig(KontaktCloud kontaktCloud, String uniqueId,
											   String encodedSecureConfig,
											   boolean forceOldConfigMechanism, WriteListener writeListener) {
		Logger.d("Device firmware: " + device.getFirmwareVersion());
		Logger.d("forceOldConfigMechanism: " + forceOldConfigMechanism);

		// Early exit before the network call when services were never discovered or the link has
		// already dropped.
		if (serviceStore == null) {
			writeListener.onWriteFailure(ErrorCause.INTERNAL_ERROR);
			return;
		}

		kontaktCloud.devices()
				.fetch()
				.withIds(uniqueId)
				.execute(new CloudCallback<Devices>() {

					@Override
					public void onSuccess(Devices response, CloudHeaders headers) {
						// Checked again because the fetch is asynchronous and onDisconnected may
						// have cleared serviceStore in the meantime.
						if (serviceStore == null) {
							writeListener.onWriteFailure(ErrorCause.INTERNAL_ERROR);
							return;
						}

						if (response.getContent() != null && !response.getContent().isEmpty()) {
							// Only the first returned record is used.
							Device fetchedDevice = response.getContent().get(0);

							boolean hasDeviceMinVersionForSecureStream;
							switch (fetchedDevice.getModel()) {
								case PORTAL_LIGHT_2:
									// Example: firmware 0.5.9 is lower than 0.6.0 and gives false;
									// 1.0.0 gives true; 1.2.0 passes the version test but is
									// excluded by name, so it takes the legacy path.
									hasDeviceMinVersionForSecureStream = !VersionUtils.firstVersionLowerThanThanSecond(
											fetchedDevice.getFirmware(), "0.6.0") && !"1.2.0".equals(
											fetchedDevice.getFirmware());
									break;
								case PORTAL_LIGHT_2S:
									// Compared against 0.6.0-*; how the -* suffix is matched is
									// decided by VersionUtils.
									hasDeviceMinVersionForSecureStream = !VersionUtils.firstVersionLowerThanThanSecond(
											fetchedDevice.getFirmware(), "0.6.0-*");
									break;
								case PORTAL_LIGHT:
									hasDeviceMinVersionForSecureStream = !VersionUtils.firstVersionLowerThanThanSecond(
											fetchedDevice.getFirmware(), "3.0.0");
									break;
								case TEMPERATURE_MONITOR_LITE:
								case TEMPERATURE_MONITOR_PRO:
									// These models always qualify on firmware; streaming still
									// depends on the characteristic and the force flag.
									hasDeviceMinVersionForSecureStream = true;
									break;
								default:
									// Every other model needs firmware not lower than 2.11.0-*,
									// e.g. 2.10.3 falls back to the legacy write.
									hasDeviceMinVersionForSecureStream = !VersionUtils.firstVersionLowerThanThanSecond(
											fetchedDevice.getFirmware(), "2.11.0-*");
							}

							// forceOldConfigMechanism here is the method parameter, which shadows
							// the field of the same name.
							if (isSecureStreamConfigAvailable() && hasDeviceMinVersionForSecureStream && !forceOldConfigMechanism) {
								applySecureConfigByStreaming(encodedSecureConfig, writeListener);
							}
							else {
								applySecureConfigLegacy(encodedSecureConfig, writeListener);
							}
						}
						else {
							writeListener.onWriteFailure(ErrorCause.ID_NOT_FOUND);
						}
					}

					@Override
					public void onError(CloudError error) {
						writeListener.onWriteFailure(ErrorCause.INTERNAL_ERROR);
					}
				});
	}

	@Override
	public synchronized void applySecureConfig(KontaktCloud kontaktCloud, Config config, AuthToken authToken,
											   WriteListener listener) {
		checkNotNull(config, "Config is null");
		checkNotNull(authToken, "AuthToken is null");
		checkNotNull(listener, "Listener is null");

		unregisterAllListeners();

		if (offlineService == null) {
			offlineService = new OfflineSecurityService(kontaktCloud, this);
		}

		offlineService.applySecureConfig(config, authToken, listener);
	}

	@Override
	public void updateFirmware(Firmware firmware,
							   KontaktCloud kontaktCloud,
							   FirmwareUpdateListener firmwareUpdateListener,
							   boolean forceFullWriting) {
		// Passes no firmware bytes; forceFullWriting is forwarded as the erase flag.
		updateFirmware(firmware, null, kontaktCloud, firmwareUpdateListener, forceFullWriting);
	}

	@Override
	public void updateFirmware(Firmware firmware, byte[] firmwareFile, KontaktCloud kontaktCloud,
							   FirmwareUpdateListener firmwareUpdateListener, boolean forceErase) {
		checkState(!isClosed(), "The connection is closed");
		checkState(isAuthenticated(), "The device is not authenticated");
		checkNotNull(kontaktCloud, "KontaktCloud is null");
		checkNotNull(firmware, "Firmware is null");
		checkNotNull(firmwareUpdateListener, "FirmwareUpdateListener is null");

		checkArgument(device.getProfile() == DeviceProfile.KONTAKT_SECURE,
					  "Firmware update is meant only for Kontakt.io secure profile devices (Beacon PRO and above)");

		// Built for each call, with that call's firmware, file and erase flag.
		IFirmwareFilesManager firmwareFilesManager = FirmwareFilesManager.create(context, kontaktCloud);

		ConnectionAuthorizationService authorizationService = ConnectionAuthorizationService.create(
				device,
				kontaktCloud,
				this,
				forceOldConfigMechanism,
				() -> {
					registerChangeListener(dfuController);
					registerWriteDescriptorListener(dfuController);
				}
		);

		dfuController = DfuControllerImpl.create(
				firmwareFile,
				firmware,
				gattController,
				serviceStore,
				firmwareFilesManager,
				authorizationService,
				mtu,
				forceErase
		);

		dfuController.setFirmwareUpdateListener(firmwareUpdateListener);
		dfuController.initialize();
	}

	@Override
	public void startImageStreaming(KontaktCloud kontaktCloud, ImageStreamingListener imageStreamingListener) {
		checkNotNull(kontaktCloud, "KontaktCloud is null");
		checkNotNull(imageStreamingListener, "ImageStreamingListener is null");

		unregisterAllListeners();

		ConnectionAuthorizationService authorizationService = ConnectionAuthorizationService.create(
				device,
				kontaktCloud,
				this,
				forceOldConfigMechanism,
				() -> {
					// Reads the imageStreamer field when the hook runs rather than capturing
					// it when the lambda is created.
					registerChangeListener(imageStreamer);
					registerWriteDescriptorListener(imageStreamer);
				}
		);

		imageStreamer = ImageStreamerImpl.newInstance(
				gattController,
				authorizationService,
				serviceStore,
				imageStreamingListener);

		imageStreamer.startStreaming();
	}

	@Override
	public void startImageStreaming(KontaktCloud kontaktCloud, ImageStreamingListener imageStreamingListener,
									byte[] existingCalibration) {
		checkNotNull(kontaktCloud, "KontaktCloud is null");
		checkNotNull(imageStreamingListener, "ImageStreamingListener is null");
		checkNotNull(existingCalibration, "existingCalibration is null");

		unregisterAllListeners();

		ConnectionAuthorizationService authorizationService = ConnectionAuthorizationService.create(
				device,
				kontaktCloud,
				this,
				forceOldConfigMechanism,
				() -> {
					registerChangeListener(imageStreamer);
					registerWriteDescriptorListener(imageStreamer);
				}
		);

		imageStreamer = ImageStreamerImpl.newInstance(
				gattController,
				authorizationService,
				serviceStore,
				imageStreamingListener,
				existingCalibration);
		imageStreamer.startStreaming();
	}

	@Override
	public void startImageStreaming(KontaktCloud kontaktCloud, ImageStreamingListener imageStreamingListener,
									ImageStreamingInput imageStreamingInput) {
		checkNotNull(kontaktCloud, "KontaktCloud is null");
		checkNotNull(imageStreamingListener, "ImageStreamingListener is null");
		checkNotNull(imageStreamingInput, "imageStreamingInput is null");

		unregisterAllListeners();

		ConnectionAuthorizationService authorizationService = ConnectionAuthorizationService.create(
				device,
				kontaktCloud,
				this,
				forceOldConfigMechanism,
				() -> {
					registerChangeListener(imageStreamer);
					registerWriteDescriptorListener(imageStreamer);
				}
		);

		imageStreamer = ImageStreamerImpl.newInstance(
				gattController,
				authorizationService,
				serviceStore,
				imageStreamingListener,
				imageStreamingInput);
		imageStreamer.startStreaming();
	}

	@Override
	public void startDiagnostics(ReportListener report) {
		checkNotNull(report, "ReportListener is null");

		unregisterAllListeners();

		if (diagnostics == null) {
			diagnostics = DiagnosticsImpl.newInstance(report, gattController, serviceStore);
		}
		registerChangeListener(diagnostics);
		registerWriteDescriptorListener(diagnostics);
		diagnostics.start();
	}

	@Override
	public void startBleLogging(BleLogsListener bleLogsListener) {
		checkNotNull(bleLogsListener, "BleLogsListener is null");

		unregisterAllListeners();

		if (bleLogger == null) {
			bleLogger = new BleLoggerImpl(bleLogsListener, gattController, serviceStore);
		}
		registerChangeListener(bleLogger);
		registerWriteDescriptorListener(bleLogger);
		bleLogger.start();
	}

	@Override
	public void stopBleLogging(BleLogsListener bleLogsListener) {
		checkNotNull(bleLogsListener, "BleLogsListener is null");

		unregisterAllListeners();

		if (bleLogger == null) {
			bleLogger = new BleLoggerImpl(bleLogsListener, gattController, serviceStore);
		}
		registerChangeListener(bleLogger);
		registerWriteDescriptorListener(bleLogger);
		bleLogger.stop();
	}

	@Override
	public void monitorDiagnosticsInCycle(ReportListener report, long interval) {
		checkNotNull(report, "ReportListener is null");

		unregisterAllListeners();

		if (diagnostics == null) {
			diagnostics = DiagnosticsImpl.newInstance(report, gattController, serviceStore);
		}
		registerChangeListener(diagnostics);
		registerWriteDescriptorListener(diagnostics);
		diagnostics.monitorInCycle(interval);
	}

	@Override
	public void startVisibleNetworkObservation(long interval, NetworksListener listener) {
		checkNotNull(listener, "NetworksListener is null");

		unregisterAllListeners();

		if (networksPrompter == null) {
			networksPrompter = NetworksPrompterImpl.newInstance(listener, gattController, serviceStore);
		}
		registerChangeListener(networksPrompter);
		registerWriteDescriptorListener(networksPrompter);
		networksPrompter.start(interval);
	}

	@Override
	public void readLastProcessedToken(ReadListener<Integer> lastProcessedTokenListener) {
		unregisterAllListeners();
		readIntegerListener = lastProcessedTokenListener;

		Logger.d("Reading last processed token on thread: " + Thread.currentThread() + "  "
						 + Thread.currentThread().getName());

		try {
			BluetoothDeviceCharacteristic lastProcessedRequestTokenCharacteristic = serviceStore
					.getSecureLastProcessedRequestTokenCharacteristic();
			boolean readProcessedToken = gattController.readCharacteristic(lastProcessedRequestTokenCharacteristic);
			if (!readProcessedToken) {
				lastProcessedTokenListener.onReadFailure(ErrorCause.GATT_FAILURE);
			}
		}
		catch (ServiceAbsentException | CharacteristicAbsentException e) {
			Logger.e("ReadLastProcessedToken", e);
			lastProcessedTokenListener.onReadFailure(ErrorCause.FEATURE_NOT_SUPPORTED);
		}
	}

	@Override
	public void authorizeWithIncrementedPeerSecureToken(KontaktCloud kontaktCloud,
														PeerAccessTokenAuthorizer.Listener authorizationListener,
														String uniqueId, boolean forceTimeBasedAuthorization) {
		unregisterAllListeners();

		PeerAccessTokenAuthorizer authorizationService = new PeerAccessTokenAuthorizer(
				kontaktCloud,
				new CloudPasswordProvider(kontaktCloud, uniqueId),
				this,
				() -> Logger.d("No post-authorization registration callback required"),
				forceTimeBasedAuthorization);

		authorizationService.setListener(authorizationListener);

		authorizationService.authorize();
	}

	@Override
	public void readMonitorSlotState(String deviceId, final MonitorStateListener listener) {
		checkNotNull(listener, "SlotStateListener is null");
		unregisterAllListeners();

		if (kioCCConnection == null) {
			kioCCConnection = new KioCCConnection(gattController, serviceStore);
		}

		registerChangeListener(kioCCConnection);
		registerWriteDescriptorListener(kioCCConnection);

		// Replaces any listener left from an earlier command, so each request reports only to its
		// own caller.
		kioCCConnection.setKioCCListener(new KioCCListener() {
			@Override
			public void onDataRetrieved(@NotNull byte[] data) {
				listener.onSlotsStateReceived(SlotStateUtils.toMonitorState(data));
			}

			@Override
			public void onError(@NotNull String message) {
				listener.onError(message);
			}
		});

		kioCCConnection.executeCommand(new SlotStateRequest());
	}

	@Override
	public void readMonitorStorage(String deviceId, long fromTimestamp, long toTimestamp, long activationToken,
								   long maxEntries, final ReadStorageListener listener) {
		checkNotNull(listener, "ReadStorageListener is null");
		unregisterAllListeners();

		if (kioCCConnection == null) {
			kioCCConnection = new KioCCConnection(gattController, serviceStore);
		}

		registerChangeListener(kioCCConnection);
		registerWriteDescriptorListener(kioCCConnection);

		kioCCConnection.setKioCCListener(new KioCCListener() {
			@Override
			public void onDataRetrieved(@NotNull byte[] data) {
				listener.onStorageResponseReceived(ReadStorageUtils.toReadStorageResponse(data));
			}

			@Override
			public void onError(@NotNull String message) {
				listener.onError(message);
			}
		});

		kioCCConnection.executeCommand(new ReadStorageRequest(fromTimestamp, toTimestamp, activationToken, maxEntries));
	}


	@Override
	public void readNetworksCount(ReadListener<Integer> listener) {
		checkNotNull(listener, "Listener is null");

		OperationType.GATEWAY_READ_NETWORK_COUNT.validate(device);

		unregisterAllListeners();

		BluetoothDeviceCharacteristic characteristic = null;

		try {
			characteristic = serviceStore.getGatewayNetworkCountCharacteristic();
		}
		catch (Exception e) {
			listener.onReadFailure(ErrorCause.FEATURE_NOT_SUPPORTED);
			unregisterAllListeners();
			return;
		}

		registerReadIntListener(listener);

		if (!gattController.readCharacteristic(characteristic)) {
			listener.onReadFailure(ErrorCause.GATT_FAILURE);
			unregisterAllListeners();
		}
	}

	@Override
	public void selectNetworkToRead(int networkIndex, WriteListener listener) {
		checkNotNull(listener, "WriteListener is null.");

		OperationType.GATEWAY_SELECT_NETWORK.validate(device);

		try {
			byte[] value = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(networkIndex).array();
			overwrite(serviceStore.getGatewayNetworkIndexCharacteristic(), value, listener);
		}
		catch (Exception e) {
			listener.onWriteFailure(ErrorCause.FEATURE_NOT_SUPPORTED);
		}
	}

	@Override
	public void readSelectedNetwork(ReadListener<Network> listener) {
		checkNotNull(listener, "Listener is null");

		OperationType.GATEWAY_READ_NETWORK.validate(device);

		unregisterAllListeners();

		BluetoothDeviceCharacteristic characteristic = null;

		try {
			characteristic = serviceStore.getGatewayNetworkRecordCharacteristic();
		}
		catch (Exception e) {
			listener.onReadFailure(ErrorCause.FEATURE_NOT_SUPPORTED);
			unregisterAllListeners();
			return;
		}

		registerReadNetworksListener(listener);

		if (!gattController.readCharacteristic(characteristic)) {
			listener.onReadFailure(ErrorCause.GATT_FAILURE);
			unregisterAllListeners();
		}
	}


	@Override
	public synchronized void executeSecureCommand(String secureCommand, WriteListener writeListener) {
		checkNotNull(writeListener, "WriteListener is null");
		checkNotNullOrEmpty(secureCommand, "Secure command is null or empty");

		OperationType.SECURE_COMMAND.validate(device);

		byte[] secureCommandBytes = Base64.decode(secureCommand, Base64.DEFAULT);

		try {
			overwriteSecure(serviceStore.getSecureWriteCharacteristic(), secureCommandBytes, writeListener, false);
		}
		catch (Exception e) {
			writeListener.onWriteFailure(ErrorCause.FEATURE_NOT_SUPPORTED);
		}
	}

	@Override
	public void readDevelopmentVersion(ReadListener<String> developmentVersionListener) {
		readStringListener = developmentVersionListener;
		try {
			if (serviceStore == null || gattController == null) {
				developmentVersionListener.onReadFailure(ErrorCause.GATT_FAILURE);
				return;
			}
			BluetoothDeviceCharacteristic firmwareRevisionCharacteristic = serviceStore
					.getFirmwareRevisionCharacteristic();
			boolean readVersion = gattController.readCharacteristic(firmwareRevisionCharacteristic);
			if (!readVersion) {
				developmentVersionListener.onReadFailure(ErrorCause.GATT_FAILURE);
			}
		}
		catch (ServiceAbsentException | CharacteristicAbsentException e) {
			Logger.e("ReadDevelopmentVersion", e);
			developmentVersionListener.onReadFailure(ErrorCause.FEATURE_NOT_SUPPORTED);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	protected synchronized void overwrite(BluetoothGattCharacteristic characteristic, byte[] newValue,
										  WriteListener listener) {
		checkState(!isClosed(), "The connection is closed");
		checkState(isAuthenticated(), "The device is not authenticated");

		registerWriteListener(listener);

		byte[] initialValue = characteristic.getValue();
		characteristic.setValue(newValue);

		Logger.d(String.format("Writing value %s to characteristic %s", ByteUtils.bytesToHex(newValue),
							   characteristic.getUuid().toString()));

		if (!gattController.writeCharacteristic(characteristic)) {
			characteristic.setValue(initialValue);
			writeListener.onWriteFailure(ErrorCause.GATT_FAILURE);
			unregisterAllListeners();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	protected synchronized void overwriteSecure(BluetoothGattCharacteristic characteristic, byte[] newValue,
												WriteListener listener, boolean isChained) {
		checkState(!isClosed(), "The connection is closed");
		checkState(isAuthenticated(), "The device is not authenticated");

		registerWriteListener(listener);

		byte[] initialValue = characteristic.getValue();
		characteristic.setValue(newValue);

		// secure payloads may carry auth tokens, so only their size is logged
		Logger.d(String.format("Writing %d bytes to characteristic %s", newValue == null ? 0 : newValue.length,
							   characteristic.getUuid().toString()));

		if (!gattController.writeCharacteristic(characteristic, isChained)) {
			characteristic.setValue(initialValue);
			// A refused write is reported to the write, read-all and authorization slots alike
			// because any of them may be the one waiting, and only then are all cleared.
			writeListener.onWriteFailure(ErrorCause.GATT_FAILURE);
			readAllListener.onReadFailure(ErrorCause.GATT_FAILURE);
			authorizationCallback.onFailure(ErrorCause.GATT_FAILURE);
			unregisterAllListeners();
		}
	}

	/**
	 * Starts the secure config transfer through SecureConfigStreamImpl, which receives
	 * notifications and descriptor results via the shared slots. The stream object is built for
	 * each call with that call's bytes and listener.
	 */
	protected synchronized void streamSecureConfig(byte[] newValue, SecureStreamListener listener) {
		Logger.d("Secure Config Streaming supported!");
		checkState(!isClosed(), "The connection is closed");
		checkState(isAuthenticated(), "The device is not authenticated");
		checkNotNull(listener, "SecureStreamListener is null");

		// Disconnect clears serviceStore, so this case reports through the listener instead of
		// throwing.
		if (serviceStore == null) {
			listener.onError("Device disconnected. Please retry to establish connection");
			return;
		}

		secureConfigStream = new SecureConfigStreamImpl(newValue, serviceStore, gattController, listener);
		registerChangeListener(secureConfigStream);
		registerWriteDescriptorListener(secureConfigStream);

		secureConfigStream.startStreaming();
	}

	State getState() {
		return state;
	}

	/**
	 * Clearing the store makes later operations fail on their null serviceStore checks until
	 * services are discovered again; state itself is updated separately through
	 * onConnectionStateChange.
	 */
	void onDisconnected() {
		serviceStore = null;
		connectionListener.onDisconnected();
	}

	void onDfuModeEnabled() {
		// do nothing yet
	}

	/**
	 * Must happen before any characteristic operation, since until then serviceStore is null.
	 */
	void onServicesDiscovered(KontaktDeviceServiceStore serviceStore) {
		this.serviceStore = serviceStore;
	}

	/**
	 * connectionListener.onConnected fires on authentication success, not when the link opens,
	 * which goes to onConnectionOpened instead.
	 */
	void onAuthenticationSuccess() {
		connectionListener.onConnected();
	}

	void onError(int status) {
		connectionListener.onErrorOccured(status);
	}

	void onConnectionStateChange(State newState) {
		state = newState;
	}

	/**
	 * Fans one write result out to three slots; only the slot filled by the current operation
	 * acts, the rest are no-ops. Each slot serves one write, so all three are emptied first, and
	 * the results of later writes made by helpers do not reach a finished operation. On success the
	 * response must be non-null, since its extra is read for readAllListener.
	 */
	void onCharacteristicWritten(boolean success, WriteListener.WriteResponse writeResponse) {
		WriteListener writeListener = this.writeListener;
		ReadAllListener readAllListener = this.readAllListener;
		AuthorizationCallback authorizationCallback = this.authorizationCallback;
		this.writeListener = WriteListener.NOOP_LISTENER;
		this.readAllListener = ReadAllListener.noop();
		this.authorizationCallback = AuthorizationCallback.NOOP_CALLBACK;
		if (success) {
			writeListener.onWriteSuccess(writeResponse);
			readAllListener.onResponseReceived(writeResponse.getExtra());
			authorizationCallback.onSuccess();
		}
		else {
			writeListener.onWriteFailure(ErrorCause.GATT_FAILURE);
			readAllListener.onReadFailure(ErrorCause.GATT_FAILURE);
			authorizationCallback.onFailure(ErrorCause.GATT_FAILURE);
		}
	}

	/**
	 * Routes by characteristic UUID and ignores any UUID not listed. An exception while parsing,
	 * such as fewer than four bytes for the network count, notifies all four read slots with
	 * FEATURE_NOT_SUPPORTED, relying on the unused ones being no-ops.
	 */
	void onCharacteristicRead(BluetoothDeviceCharacteristic readCharacteristic) {
		try {
			String uuid = readCharacteristic.getUuid().toString();

			if (KontaktDeviceCharacteristic.CURRENT_TIME.getId().equals(uuid)) {
				readTimeListener.onReadSuccess(Time.fromBleValue(readCharacteristic.getValue()));
			}
			else if (KontaktDeviceCharacteristic.GATEWAY_NETWORKS_LENGTH.getId().equals(uuid)) {
				// Little-endian, matching selectNetworkToRead; bytes past the first four are
				// ignored.
				int val = ByteBuffer.wrap(readCharacteristic.getValue()).order(ByteOrder.LITTLE_ENDIAN).getInt();
				readIntegerListener.onReadSuccess(val);
			}
			else if (KontaktDeviceCharacteristic.SECURE_LAST_PROCESSED_REQUEST_TOKEN.getId().equals(uuid)) {
				// Same integer slot as the network count; whichever caller registered last
				// receives it.
				readIntegerListener.onReadSuccess(readCharacteristic.getIntValue());
			}
			else if (KontaktDeviceCharacteristic.GATEWAY_NETWORKS_RECORD.getId().equals(uuid)) {
				byte[] value = readCharacteristic.getValue();
				readNetworkListener.onReadSuccess(Network.fromBleValue(value));
			}
			else if (KontaktDeviceCharacteristic.FIRMWARE_REVISION_STRING.getId().equals(uuid)) {
				String versionString = readCharacteristic.getStringValue();
				readStringListener.onReadSuccess(versionString);
			}
		}
		catch (Exception e) {
			readTimeListener.onReadFailure(ErrorCause.FEATURE_NOT_SUPPORTED);
			readIntegerListener.onReadFailure(ErrorCause.FEATURE_NOT_SUPPORTED);
			readStringListener.onReadFailure(ErrorCause.FEATURE_NOT_SUPPORTED);
			readNetworkListener.onReadFailure(ErrorCause.FEATURE_NOT_SUPPORTED);
		}
	}

	/**
	 * Light sensor notifications go to the integer read slot; every other notification goes to the
	 * helper currently holding changeCharacteristicListener.
	 */
	void onCharacteristicChanged(BluetoothDeviceCharacteristic characteristic) {
		final String uuid = characteristic.getUuid().toString();
		if (KontaktDeviceCharacteristic.LIGHT_SENSOR_PERCENTAGE.getId().equals(uuid)) {
			readIntegerListener.onReadSuccess(characteristic.getIntValue());
		}
		else {
			changeCharacteristicListener.onCharacteristicChanged(characteristic);
		}
	}

	/**
	 * Descriptor write results, including the one started by readLightSensor, go to whichever
	 * descriptor listener is registered.
	 */
	void onDescriptorWritten(boolean isSuccess, BluetoothGattDescriptor descriptor) {
		if (isSuccess) {
			writeDescriptorListener.onDescriptorWriteSuccess(descriptor);
		}
		else {
			writeDescriptorListener.onDescriptorWriteFailure(descriptor);
		}
	}

	void onConnectionOpened() {
		connectionListener.onConnectionOpened();
	}

	private void registerAuthorizationCallback(AuthorizationCallback callback) {
		authorizationCallback = callback;
	}

	private void registerWriteListener(WriteListener writeListener) {
		this.writeListener = writeListener;
	}

	private void registerChangeListener(ChangeCharacteristicListener listener) {
		changeCharacteristicListener = listener;
	}

	private void registerWriteDescriptorListener(WriteDescriptorListener writeDescriptorListener) {
		this.writeDescriptorListener = writeDescriptorListener;
	}

	private void registerReadAllListener(ReadAllListener readListener) {
		readAllListener = readListener;
	}

	private void registerReadTimeListener(ReadListener<Time> readListener) {
		readTimeListener = readListener;
	}

	private void registerReadIntListener(ReadListener<Integer> readListener) {
		readIntegerListener = readListener;
	}

	private void registerReadNetworksListener(ReadListener<Network> readListener) {
		readNetworkListener = readListener;
	}

	/**
	 * Resets every result slot to a no-op, including the change and descriptor slots, so a running
	 * helper stops receiving notifications until it is registered again.
	 */
	void unregisterAllListeners() {
		Logger.d("Unregistering all listeners");
		writeListener = WriteListener.NOOP_LISTENER;
		changeCharacteristicListener = ChangeCharacteristicListener.NOOP_LISTENER;
		writeDescriptorListener = WriteDescriptorListener.NOOP_LISTENER;
		authorizationCallback = AuthorizationCallback.NOOP_CALLBACK;

		readTimeListener = createNoopReadListener();
		readIntegerListener = createNoopReadListener();
		readAllListener = ReadAllListener.noop();
		readStringListener = createNoopReadListener();
		readNetworkListener = createNoopReadListener();
	}

	/**
	 * Stateless no-op used as the empty value of each read slot.
	 */
	private static <T> ReadListener<T> createNoopReadListener() {
		return new ReadListener<T>() {

			@Override
			public void onReadSuccess(T value) {
				/* noop */
			}

			@Override
			public void onReadFailure(ErrorCause cause) {
				/* noop */
			}
		};
	}

	/**
	 * Starts at 23, the default BLE ATT MTU, and is read only when a DfuController is created, so
	 * a later setMtu does not reach an existing controller.
	 */
	private int mtu = 23;

	void setMtu(int mtu) {
		this.mtu = mtu;
	}

	/**
	 * Connection lifecycle as set through onConnectionStateChange; CONNECTION_AVAILABLE_STATES and
	 * isAuthenticated are the only places it is interpreted here.
	 */
	enum State {

		CONNECTED,
		AUTHENTICATING,
		CHARACTERISTICS_REQUESTING,
		AUTHENTICATED,
		DISCONNECTED
	}

	/**
	 * False when the streaming service or characteristic is absent; serviceStore must be non-null
	 * here, which applySecureConfig checks inside its cloud callback.
	 */
	private boolean isSecureStreamConfigAvailable() {
		try {
			return serviceStore.getSecureStreamingCharacteristic() != null;
		}
		catch (ServiceAbsentException | CharacteristicAbsentException e) {
			return false;
		}
	}

	/**
	 * Adapts stream outcomes to a WriteListener: success becomes a WriteResponse from the stream's
	 * timestamp and secure response, while not-supported and error both become
	 * FEATURE_NOT_SUPPORTED with the error text dropped. onStart is ignored.
	 */
	private SecureStreamListener wrapSecureListener(WriteListener writeListener) {
		return new SecureStreamListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(@NotNull SecureStreamResponse response) {
				writeListener.onWriteSuccess(new WriteListener.WriteResponse(response.getUnixTimestamp(),
																			 response.getSecureResponse()));
			}

			@Override
			public void onNotSupported() {
				writeListener.onWriteFailure(ErrorCause.FEATURE_NOT_SUPPORTED);
			}

			@Override
			public void onError(@NotNull String error) {
				writeListener.onWriteFailure(ErrorCause.FEATURE_NOT_SUPPORTED);
			}
		};
	}

	@Override
	public synchronized void applySecureConfigByStreaming(String encodedSecureConfig,
														  WriteListener secureListener) {
		checkNotNull(secureListener, "SecureStreamListener is null");
		checkNotNullOrEmpty(encodedSecureConfig, "Secure config is null or empty");

		unregisterAllListeners();

		Logger.d("Applying secure config " + encodedSecureConfig + " on " + Thread.currentThread() + "  "
						 + Thread.currentThread().getName());

		OperationType.SECURE_CONFIG.validate(device);

		byte[] secureConfig = Base64.decode(encodedSecureConfig, Base64.DEFAULT);

		try {
			streamSecureConfig(secureConfig, wrapSecureListener(secureListener));
		}
		catch (Exception e) {
			secureListener.onWriteFailure(ErrorCause.FEATURE_NOT_SUPPORTED);
		}
	}

	@Override
	public synchronized void applySecureConfigLegacy(String encodedSecureConfig, WriteListener writeListener) {
		checkNotNull(writeListener, "WriteListener is null");
		checkNotNullOrEmpty(encodedSecureConfig, "Secure config is null or empty");

		if (serviceStore == null) {
			writeListener.onWriteFailure(ErrorCause.INTERNAL_ERROR);
			return;
		}

		unregisterAllListeners();

		Logger.d("Applying secure config " + encodedSecureConfig + " on " + Thread.currentThread() + "  "
						 + Thread.currentThread().getName());

		OperationType.SECURE_CONFIG.validate(device);

		byte[] secureConfig = Base64.decode(encodedSecureConfig, Base64.DEFAULT);

		try {
			overwriteSecure(serviceStore.getSecureWriteCharacteristic(), secureConfig, writeListener, true);
		}
		catch (Exception e) {
			writeListener.onWriteFailure(ErrorCause.FEATURE_NOT_SUPPORTED);
		}
	}
}
