/*
 * Drives one GATT session with an iBeacon. The constructor opens the link with this object as the
 * callback, and the callbacks then step through connecting, service discovery, a password write
 * and a chain of characteristic reads. Progress and errors go to the IBeaconConnection contract,
 * and its state decides which callbacks act. Reads are issued one at a time, each from the
 * previous read's callback, until the queue is empty and AUTHENTICATED is reported. close()
 * releases the GATT client, clears the service store and detaches the contract, which the
 * connection-state callback and the delayed read step check before acting.
 */
package com.kontakt.sdk.android.ble.connection.ibeacon;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.kontakt.sdk.android.ble.device.BeaconDevice;
import com.kontakt.sdk.android.ble.device.DeviceProfile;
import com.kontakt.sdk.android.ble.spec.BluetoothDeviceCharacteristic;
import com.kontakt.sdk.android.ble.spec.ibeacon.IBeaconCharacteristic;
import com.kontakt.sdk.android.ble.spec.ibeacon.IBeaconService;
import com.kontakt.sdk.android.ble.spec.ibeacon.IBeaconServiceStore;
import com.kontakt.sdk.android.ble.util.BluetoothUtils;
import com.kontakt.sdk.android.common.log.Logger;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;
import com.kontakt.sdk.android.common.util.SDKPreconditions;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

/**
 * Responsible for communication between two devices.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
final class IBeaconGattController extends BluetoothGattCallback implements Closeable {

    /**
     * This is only the starting capacity of the read queue; ArrayDeque grows when more wrappers
     * are added.
     */
    private static final int PRE_AUTH_CHARACTERISTICS_COUNT = 10;

    /**
     * GATT client returned by connectGatt; every connect, disconnect, read and refresh in this
     * class goes through it, while the callbacks receive their own gatt argument.
     */
    private final BluetoothGatt gattServer;
    /**
     * Characteristics still to be read after the password is accepted; requestCharacteristics
     * fills it and requestOrSetAuthenticated drains it by one per successful read.
     */
    private final Queue<BluetoothDeviceCharacteristic> preAuthCharacteristicsQueue = new ArrayDeque<>(PRE_AUTH_CHARACTERISTICS_COUNT);
    private final byte[] beaconPassword;

    /**
     * Receives every state change, success and error; close sets it to null.
     */
    private IBeaconConnection contract;
    /**
     * Null until services are discovered with success; reads and writes replace their wrappers in
     * it, so it holds the latest values.
     */
    private IBeaconServiceStore iBeaconServiceStore;
    /**
     * Bound to the main looper, so the delayed read step and the posted exception run there rather
     * than on the GATT callback thread.
     */
    private Handler uiHandler;

    /**
     * Constructor is used to create controller by providing necessary parameters used by
     * {@link android.bluetooth.BluetoothDevice#connectGatt(Context, boolean, BluetoothGattCallback)}
     * used in Android SDK
     */
    IBeaconGattController(IBeaconConnection contract, Context context, IBeaconDevice iBeaconDevice)
            throws RemoteException {
        this.contract = contract;
        beaconPassword = iBeaconDevice.getPassword();
        uiHandler = new Handler(Looper.getMainLooper());
        // A null result throws RemoteException before any connection is attempted.
        BluetoothDevice bluetoothDevice = BluetoothUtils.getBluetoothDevice(iBeaconDevice.getAddress());
        if (bluetoothDevice == null) {
            throw new RemoteException("Bluetooth device is null");
        }
        // autoConnect false asks for a direct connection; passing this registers the controller
        // for all GATT callbacks.
        this.gattServer = bluetoothDevice.connectGatt(context, false, this);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // A callback arriving after close() has no contract left to report to.
        if (contract == null) {
            return;
        }
        // Only connected and disconnected are handled; any other newState throws
        // IllegalArgumentException.
        switch (newState) {
            case BluetoothGatt.STATE_CONNECTED:
                contract.onConnectionStateChange(IBeaconConnection.State.CONNECTED);
                contract.onConnected();
                // Discovery is asynchronous and continues in onServicesDiscovered; if the request
                // can't be started, error 1 is reported and the state stays CONNECTED.
                if (!gattServer.discoverServices()) {
                    contract.onError(1);
                }
                break;

            case BluetoothGatt.STATE_DISCONNECTED:
                // Losing the link during the wait after the password write is reported as failure
                // 7, before the DISCONNECTED state.
                if (contract.getState() == IBeaconConnection.State.AUTHENTICATING) {
                    contract.onFailure(7);
                }
                contract.onConnectionStateChange(IBeaconConnection.State.DISCONNECTED);
                contract.onDisconnected();
                break;

            default:
                throw new IllegalArgumentException("Unsupported connection state change code: " + newState);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        Logger.e(String.format("On Services Discovered: %s ", gatt.toString()));
        // A failed discovery only logs; no contract callback runs and no password is written.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Logger.v("Services discovered but with no success: " + status);
            return;
        }
        try {
            // A RemoteException from building the store or from the contract is reported as
            // failure 4.
            iBeaconServiceStore = new IBeaconServiceStore(gatt.getServices());
            contract.onServicesDiscovered(iBeaconServiceStore);
            // A device offering the DFU service skips the password and the read chain, and the
            // contract is told that DFU mode is on.
            if (iBeaconServiceStore.contains(IBeaconService.DFU_SERVICE)) {
                contract.onDfuModeEnabled();
            } else {
                authorize(gatt);
            }
        } catch (RemoteException e) {
            contract.onFailure(4);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // A failed read is ignored, so the read chain stops there with neither an error nor
        // AUTHENTICATED.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BluetoothDeviceCharacteristic wrapper = new BluetoothDeviceCharacteristic(characteristic, DeviceProfile.IBEACON);
            iBeaconServiceStore.replace(wrapper);
            // Reads outside the chain only refresh the store; inside it, each successful read
            // triggers the next one.
            if (contract.getState() == IBeaconConnection.State.CHARACTERISTICS_REQUESTING) {
                requestOrSetAuthenticated();
            }
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
        if (!contract.isConnected()) {
            return;
        }

        // The store takes the characteristic's value even when status reports failure.
        iBeaconServiceStore.replace(new BluetoothDeviceCharacteristic(characteristic, DeviceProfile.IBEACON));
        boolean isSuccess = status == BluetoothGatt.GATT_SUCCESS;
        IBeaconCharacteristic beaconCharacteristic = IBeaconCharacteristic.valueOf(characteristic.getUuid());
        // UUIDs unknown to IBeaconCharacteristic are ignored.
        if (beaconCharacteristic == null) {
            return;
        }
        switch (beaconCharacteristic) {
            case PASSWORD:
                if (isSuccess) {
                    contract.onConnected();
                    // The read chain starts 3000 ms later on the main looper; AUTHENTICATING is
                    // set right after posting, well before the runnable runs and checks it.
                    uiHandler.postDelayed(characteristicRequestRunnable, TimeUnit.SECONDS.toMillis(3));
                    contract.onConnectionStateChange(IBeaconConnection.State.AUTHENTICATING);
                } else {
                    // A rejected password drops the state back to CONNECTED and reports error 3,
                    // the same code authorize uses when the write can't be queued.
                    contract.onConnectionStateChange(IBeaconConnection.State.CONNECTED);
                    contract.onError(3);
                }
                break;

            case PROXIMITY_UUID:
            case MAJOR:
            case MINOR:
            case TX_POWER_LEVEL:
            case ADVERTISING_INTERVAL:
            case RESET:
            case SET_PASSWORD:
            case NON_CONNECTABLE_MODE:
            case BOOTLOADER:
            case DEFAULT_SETTINGS:
            case PROPAGATED_DEVICE_NAME:
                // Each config write reports its own result and then asks for a refresh, whether it
                // succeeded or not.
                contract.onCharacteristicWritten(isSuccess);
                contract.notifyDataSetChanged();
                break;
            default:
                // The exception is thrown on the main looper instead of in this callback.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        throw new IllegalStateException(String.format("Unknown characteristic overwritten (%s)", characteristic.getUuid().toString()));
                    }
                });
                break;
        }
    }

    boolean connect() {

        return gattServer.connect();
    }

    void disconnect() {
        gattServer.disconnect();
    }

    boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        return gattServer.writeCharacteristic(characteristic);
    }

    /**
     * Refreshes the GATT server.
     */
    void refresh() {
        BluetoothUtils.refreshGattServer(gattServer);
    }

    @Override
    public void close() throws IOException {
        disconnect();
        // Releases the GATT client itself, not only the link.
        gattServer.close();
        if (iBeaconServiceStore != null) {
            iBeaconServiceStore.clear();
        }
        contract = null;
        // Cancels a read step still pending from a password write, so it can't start reading on a
        // closed client.
        uiHandler.removeCallbacks(characteristicRequestRunnable);
    }

    private Runnable characteristicRequestRunnable = new Runnable() {
        @Override
        public void run() {
            if (contract == null) {
                return;
            }
            // Runs only if the state is still AUTHENTICATING after the delay; a disconnect or any
            // other change in between cancels the reads.
            if (contract.getState() == IBeaconConnection.State.AUTHENTICATING) {
                contract.onConnectionStateChange(IBeaconConnection.State.CHARACTERISTICS_REQUESTING);
                requestCharacteristics();
            }
        }
    };

    private void requestOrSetAuthenticated() {
        // An empty queue means every queued characteristic was read; the snapshot is built from
        // the store those reads refreshed.
        if (preAuthCharacteristicsQueue.isEmpty()) {
            contract.onConnectionStateChange(IBeaconConnection.State.AUTHENTICATED);
            contract.onAuthenticationSuccess(new BeaconDevice.BeaconCharacteristics(iBeaconServiceStore));
        } else {
            request(preAuthCharacteristicsQueue.poll());
        }
    }

    private void requestCharacteristics() {
        // Clearing first stops a repeated run from appending a second set of wrappers.
        preAuthCharacteristicsQueue.clear();
        preAuthCharacteristicsQueue.addAll(Arrays.asList(
                iBeaconServiceStore.getPropagatedDeviceNameWrapper(),
                iBeaconServiceStore.getDeviceNameWrapper(),
                iBeaconServiceStore.getManufacturerNameWrapper(),
                iBeaconServiceStore.getFirmwareRevisionWrapper(),
                iBeaconServiceStore.getHardwareRevisionWrapper(),
                iBeaconServiceStore.getPowerLevelWrapper(),
                iBeaconServiceStore.getBatteryLevelWrapper(),
                iBeaconServiceStore.getProximityWrapper(),
                iBeaconServiceStore.getMajorWrapper(),
                iBeaconServiceStore.getMinorWrapper(),
                iBeaconServiceStore.getAdvertisingIntervalWrapper()
        ));
        // Only the first read is sent now; each of the other ten follows from onCharacteristicRead
        // through requestOrSetAuthenticated.
        request(preAuthCharacteristicsQueue.poll());
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void request(BluetoothDeviceCharacteristic wrapper) {
        // Both checks throw through SDKPreconditions, so an unreadable wrapper or a read the
        // client refuses to queue ends the chain with an exception.
        SDKPreconditions.checkState(wrapper.isReadable(), String.format("Characateristic %s is not readable", wrapper.getName()));
        BluetoothGattCharacteristic characteristic = wrapper.getCharacteristic();
        SDKPreconditions.checkState(gattServer.readCharacteristic(characteristic), String.format("Could not send read request for characteristic: %s", wrapper.getName()));
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void authorize(BluetoothGatt gatt) {
        BluetoothGattCharacteristic characteristic = iBeaconServiceStore.getPasswordWrapper().getCharacteristic();
        // The result arrives in onCharacteristicWrite under PASSWORD.
        characteristic.setValue(beaconPassword);
        if (!gatt.writeCharacteristic(characteristic)) {
            contract.onError(3);
        }
    }

}
