/*
 * Wraps one BluetoothGatt for one device: the connection asks it to connect, write, read or
 * subscribe, and the platform's callbacks on this same object become state changes and results on
 * that connection. Connecting sets the gatt field that every later request needs, so before then
 * each request returns false or does nothing. A successful connect leads straight into service
 * discovery, and a successful discovery hands the connection a store of the services and reports
 * it authenticated. The chainedWritePending flag ties a write to the read that follows it and
 * holds only for the latest write.
 */
package com.kontakt.sdk.android.ble.connection;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Base64;

import com.kontakt.sdk.android.ble.spec.BluetoothDeviceCharacteristic;
import com.kontakt.sdk.android.common.TimestampUtil;
import com.kontakt.sdk.android.common.log.Logger;

/**
 * The GATT layer over {@link BluetoothGatt}. Characteristics handed in may be copies (see
 * {@link BluetoothDeviceCharacteristic}): their value and write type are carried over to the
 * device's own characteristic of the same UUID. Results go back to the connection through its
 * package-private hooks. After a chained write the characteristic is read back, and what the device
 * answered becomes the write's response.
 */
@SuppressLint("MissingPermission")
class BluetoothGattController extends BluetoothGattCallback implements GattController {

    private final Context context;
    private final KontaktDeviceConnectionImpl connection;
    private final BluetoothDevice device;
    /**
     * Null until connect, then whatever connectGatt returned, so it stays null if that call could
     * not be made.
     */
    private BluetoothGatt gatt;
    /**
     * True from a write that asks for a response until its read-back is reported; volatile because
     * the GATT callbacks may run on a different thread from the caller.
     */
    private volatile boolean chainedWritePending;

    BluetoothGattController(Context context, KontaktDeviceConnectionImpl connection, BluetoothDevice device) {
        this.context = context;
        this.connection = connection;
        this.device = device;
    }

    @Override
    public boolean connect() {
        // autoConnect false asks for a direct connection attempt. The outcome arrives later in
        // onConnectionStateChange, and the return value only says whether the request was made.
        gatt = device.connectGatt(context, false, this);
        return gatt != null;
    }

    @Override
    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    @Override
    public void close() {
        if (gatt != null) {
            gatt.close();
        }
    }

    @Override
    public void refresh() {
        if (gatt != null) {
            gatt.discoverServices();
        }
    }

    @Override
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        return writeCharacteristic(characteristic, false);
    }

    @Override
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, boolean withResponse) {
        // find maps the caller's copy to the device's own characteristic by UUID, and gives null
        // when not connected, when the argument is null or when no service has it.
        BluetoothGattCharacteristic target = find(characteristic);
        if (target == null) {
            return false;
        }
        target.setValue(characteristic.getValue());
        target.setWriteType(characteristic.getWriteType());
        // Set before the write starts so that the write callback already sees it; a plain write
        // clears any earlier pending flag.
        chainedWritePending = withResponse;
        return gatt.writeCharacteristic(target);
    }

    @Override
    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        BluetoothGattCharacteristic target = find(characteristic);
        return target != null && gatt.readCharacteristic(target);
    }

    @Override
    public boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        BluetoothGattCharacteristic characteristic = find(descriptor.getCharacteristic());
        // The descriptor is looked up under the device's characteristic that has the same UUID as
        // the descriptor's own characteristic.
        BluetoothGattDescriptor target = characteristic == null ? null : characteristic.getDescriptor(descriptor.getUuid());
        if (target == null) {
            return false;
        }
        target.setValue(descriptor.getValue());
        return gatt.writeDescriptor(target);
    }

    @Override
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        BluetoothGattCharacteristic target = find(characteristic);
        return target != null && gatt.setCharacteristicNotification(target, enabled);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Any status other than success is reported as a disconnect followed by the error,
        // whatever newState says.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            connection.onConnectionStateChange(KontaktDeviceConnectionImpl.State.DISCONNECTED);
            connection.onError(status);
            return;
        }
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            connection.onConnectionStateChange(KontaktDeviceConnectionImpl.State.CONNECTED);
            connection.onConnectionOpened();
            // The order is CONNECTED, opened, then CHARACTERISTICS_REQUESTING. If discovery cannot
            // be started, the error is raised and the state is left at CHARACTERISTICS_REQUESTING.
            connection.onConnectionStateChange(KontaktDeviceConnectionImpl.State.CHARACTERISTICS_REQUESTING);
            if (!gatt.discoverServices()) {
                connection.onError(BluetoothGatt.GATT_FAILURE);
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            connection.onConnectionStateChange(KontaktDeviceConnectionImpl.State.DISCONNECTED);
            connection.onDisconnected();
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            connection.onError(status);
            return;
        }
        // The store is built from the services listed at this moment. AUTHENTICATED and
        // authentication success follow directly after discovery, with no exchange with the device
        // in this code.
        connection.onServicesDiscovered(new KontaktDeviceServiceStore(gatt.getServices()));
        connection.onConnectionStateChange(KontaktDeviceConnectionImpl.State.AUTHENTICATED);
        connection.onAuthenticationSuccess();
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        boolean success = status == BluetoothGatt.GATT_SUCCESS;
        // For a successful chained write nothing is reported yet: the characteristic is read back,
        // and onCharacteristicRead reports the write. If the read cannot be started, the write is
        // reported as failed with a null response.
        if (success && chainedWritePending) {
            if (!gatt.readCharacteristic(characteristic)) {
                chainedWritePending = false;
                connection.onCharacteristicWritten(false, null);
            }
            return;
        }
        // Failed writes and plain writes end here with a response whose extra is null. Clearing
        // the flag on a failed chained write keeps the next read from being taken as its answer.
        chainedWritePending = false;
        connection.onCharacteristicWritten(success, new WriteListener.WriteResponse(TimestampUtil.currentTimeSeconds(), null));
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // While a chained write is pending, any read result is taken as its answer.
        if (chainedWritePending) {
            chainedWritePending = false;
            // NO_WRAP keeps the Base64 answer on one line. The read's status, not the write's,
            // decides whether the write is reported as successful.
            String answer = Base64.encodeToString(characteristic.getValue(), Base64.NO_WRAP);
            connection.onCharacteristicWritten(status == BluetoothGatt.GATT_SUCCESS,
                    new WriteListener.WriteResponse(TimestampUtil.currentTimeSeconds(), answer));
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Failed plain reads are only logged, so the connection hears nothing about them.
            connection.onCharacteristicRead(new BluetoothDeviceCharacteristic(characteristic));
        } else {
            Logger.e("Reading " + characteristic.getUuid() + " failed with status " + status);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        connection.onCharacteristicChanged(new BluetoothDeviceCharacteristic(characteristic));
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        connection.onDescriptorWritten(status == BluetoothGatt.GATT_SUCCESS, descriptor);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        // A failed MTU change is dropped, and the connection keeps the MTU it had before.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            connection.setMtu(mtu);
        }
    }

    /**
     * The device's own characteristic with the UUID of the one given, or null when the device has
     * none or is not connected.
     */
    private BluetoothGattCharacteristic find(BluetoothGattCharacteristic characteristic) {
        if (gatt == null || characteristic == null) {
            return null;
        }
        // Services are searched in the order the platform lists them, and the first characteristic
        // with the UUID is used.
        for (BluetoothGattService service : gatt.getServices()) {
            BluetoothGattCharacteristic found = service.getCharacteristic(characteristic.getUuid());
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
