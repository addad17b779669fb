/*
 * Holds the service list captured at discovery and resolves each named characteristic against it:
 * first the service whose UUID the characteristic's spec names, then the characteristic inside
 * that service. Every public getter goes through get, so each returns a new
 * BluetoothDeviceCharacteristic wrapping the characteristic it found. BluetoothGattController maps
 * such a wrapper back to the device's own characteristic by UUID before reading or writing it. All
 * getters except the KioCC one pass absence on as an exception.
 */
package com.kontakt.sdk.android.ble.connection;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.kontakt.sdk.android.ble.exception.CharacteristicAbsentException;
import com.kontakt.sdk.android.ble.exception.ServiceAbsentException;
import com.kontakt.sdk.android.ble.spec.BluetoothDeviceCharacteristic;
import com.kontakt.sdk.android.ble.spec.KontaktDeviceCharacteristic;

import java.util.ArrayList;
import java.util.List;

/**
 * The services a connected device offered when they were discovered. Each getter returns a fresh
 * copy of the characteristic, or throws when the device lacks its service or the characteristic.
 */
public class KontaktDeviceServiceStore {

    /**
     * Copied in the constructor, so later changes to the list passed in do not alter the store;
     * the service objects themselves are shared with that list.
     */
    private final List<BluetoothGattService> services;

    public KontaktDeviceServiceStore(List<BluetoothGattService> services) {
        // A null list throws NullPointerException here.
        this.services = new ArrayList<>(services);
    }

    /**
     * Each getter from here on is a one-line call to get with one spec entry; they differ only in
     * that entry.
     */
    public BluetoothDeviceCharacteristic getDeviceTimeCharacteristic() throws ServiceAbsentException, CharacteristicAbsentException {
        return get(KontaktDeviceCharacteristic.CURRENT_TIME);
    }

    public BluetoothDeviceCharacteristic getSecureWriteCharacteristic() throws ServiceAbsentException, CharacteristicAbsentException {
        return get(KontaktDeviceCharacteristic.SECURE_WRITE);
    }

    public BluetoothDeviceCharacteristic getSecureLastProcessedRequestTokenCharacteristic() throws ServiceAbsentException, CharacteristicAbsentException {
        return get(KontaktDeviceCharacteristic.SECURE_LAST_PROCESSED_REQUEST_TOKEN);
    }

    public BluetoothDeviceCharacteristic getSecureStreamingCharacteristic() throws ServiceAbsentException, CharacteristicAbsentException {
        return get(KontaktDeviceCharacteristic.SECURE_STREAMING);
    }

    public BluetoothDeviceCharacteristic getFirmwareRevisionCharacteristic() throws ServiceAbsentException, CharacteristicAbsentException {
        return get(KontaktDeviceCharacteristic.FIRMWARE_REVISION_STRING);
    }

    public BluetoothDeviceCharacteristic getLightSensorCharacteristic() throws ServiceAbsentException, CharacteristicAbsentException {
        return get(KontaktDeviceCharacteristic.LIGHT_SENSOR_PERCENTAGE);
    }

    public BluetoothDeviceCharacteristic getGatewayNetworkCountCharacteristic() throws ServiceAbsentException, CharacteristicAbsentException {
        return get(KontaktDeviceCharacteristic.GATEWAY_NETWORKS_LENGTH);
    }

    public BluetoothDeviceCharacteristic getGatewayNetworkIndexCharacteristic() throws ServiceAbsentException, CharacteristicAbsentException {
        return get(KontaktDeviceCharacteristic.GATEWAY_NETWORK_INDEX);
    }

    public BluetoothDeviceCharacteristic getGatewayNetworkRecordCharacteristic() throws ServiceAbsentException, CharacteristicAbsentException {
        return get(KontaktDeviceCharacteristic.GATEWAY_NETWORKS_RECORD);
    }

    public BluetoothDeviceCharacteristic getDiagnosticNotificationsCharacteristic() throws ServiceAbsentException, CharacteristicAbsentException {
        return get(KontaktDeviceCharacteristic.DIAGNOSTIC_NOTIFICATIONS);
    }

    public BluetoothDeviceCharacteristic getDfuCommandCharacteristic() throws ServiceAbsentException, CharacteristicAbsentException {
        return get(KontaktDeviceCharacteristic.KDFU_COMMAND);
    }

    public BluetoothDeviceCharacteristic getDfuResponseCharacteristic() throws ServiceAbsentException, CharacteristicAbsentException {
        return get(KontaktDeviceCharacteristic.KDFU_RESPONSE);
    }

    public BluetoothDeviceCharacteristic getDfuDataCharacteristic() throws ServiceAbsentException, CharacteristicAbsentException {
        return get(KontaktDeviceCharacteristic.KDFU_DATA);
    }

    public BluetoothDeviceCharacteristic getImageStreamingCommandCharacteristic() throws ServiceAbsentException, CharacteristicAbsentException {
        return get(KontaktDeviceCharacteristic.IMAGE_STREAMING_COMMAND);
    }

    public BluetoothDeviceCharacteristic getImageStreamingDataCharacteristic() throws ServiceAbsentException, CharacteristicAbsentException {
        return get(KontaktDeviceCharacteristic.IMAGE_STREAMING_DATA);
    }

    /**
     * The KioCC characteristic, or null when the device has none.
     */
    public BluetoothDeviceCharacteristic getKioCCCharacteristic() {
        // Unlike the other getters, an absent service or characteristic becomes null here, so
        // callers test for null instead of catching.
        try {
            return get(KontaktDeviceCharacteristic.KIOCC);
        } catch (ServiceAbsentException | CharacteristicAbsentException e) {
            return null;
        }
    }

    BluetoothDeviceCharacteristic get(KontaktDeviceCharacteristic characteristic)
            throws ServiceAbsentException, CharacteristicAbsentException {
        // Only the first service with a matching UUID is searched. If it lacks the characteristic,
        // CharacteristicAbsentException is thrown even when a later service with the same UUID has
        // it.
        for (BluetoothGattService service : services) {
            if (service.getUuid().equals(characteristic.getService().getUuid())) {
                BluetoothGattCharacteristic found = service.getCharacteristic(characteristic.getUuid());
                if (found == null) {
                    throw new CharacteristicAbsentException("Characteristic " + characteristic + " is absent.");
                }
                // A new wrapper is made on every call, so two calls never return the same object.
                return new BluetoothDeviceCharacteristic(found);
            }
        }
        // Reached when no service UUID matched, which includes an empty service list.
        throw new ServiceAbsentException("Service " + characteristic.getService() + " is absent.");
    }
}
