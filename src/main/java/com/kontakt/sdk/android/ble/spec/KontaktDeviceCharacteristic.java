/*
 * Maps each GATT characteristic the SDK uses to its UUID string and its service. Standard ones are
 * given in full, and the SDK's own are built by own from a number. fromUuid goes the other way and
 * returns the matching constant, or null.
 */
package com.kontakt.sdk.android.ble.spec;

import java.util.UUID;

/**
 * The GATT characteristics the SDK uses, each with its service. Standard Bluetooth ones keep their
 * assigned numbers; the rest use this SDK's own base UUID.
 */
public enum KontaktDeviceCharacteristic {
    /**
     * Each own number shares its service's high byte. KIOCC's 0x0501 sits under service 0x0500,
     * and the GATEWAY characteristics run 0x0401 to 0x0404 under 0x0400.
     */
    FIRMWARE_REVISION_STRING(Service.DEVICE_INFORMATION, "00002a26-0000-1000-8000-00805f9b34fb"),
    CURRENT_TIME(Service.SECURE, own(0x0101)),
    SECURE_WRITE(Service.SECURE, own(0x0102)),
    SECURE_LAST_PROCESSED_REQUEST_TOKEN(Service.SECURE, own(0x0103)),
    SECURE_STREAMING(Service.SECURE_STREAMING, own(0x0201)),
    LIGHT_SENSOR_PERCENTAGE(Service.SENSORS, own(0x0301)),
    GATEWAY_NETWORKS_LENGTH(Service.GATEWAY, own(0x0401)),
    GATEWAY_NETWORK_INDEX(Service.GATEWAY, own(0x0402)),
    GATEWAY_NETWORKS_RECORD(Service.GATEWAY, own(0x0403)),
    DIAGNOSTIC_NOTIFICATIONS(Service.GATEWAY, own(0x0404)),
    KIOCC(Service.KIOCC, own(0x0501)),
    KDFU_COMMAND(Service.KDFU, own(0x0601)),
    KDFU_RESPONSE(Service.KDFU, own(0x0602)),
    KDFU_DATA(Service.KDFU, own(0x0603)),
    IMAGE_STREAMING_COMMAND(Service.IMAGE_STREAMING, own(0x0701)),
    IMAGE_STREAMING_DATA(Service.IMAGE_STREAMING, own(0x0702));

    /**
     * The GATT services that hold the characteristics.
     */
    public enum Service {
        DEVICE_INFORMATION("0000180a-0000-1000-8000-00805f9b34fb"),
        SECURE(own(0x0100)),
        SECURE_STREAMING(own(0x0200)),
        SENSORS(own(0x0300)),
        GATEWAY(own(0x0400)),
        KIOCC(own(0x0500)),
        KDFU(own(0x0600)),
        IMAGE_STREAMING(own(0x0700));

        private final String id;

        Service(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public UUID getUuid() {
            return UUID.fromString(id);
        }
    }

    private final Service service;
    private final String id;

    KontaktDeviceCharacteristic(Service service, String id) {
        this.service = service;
        this.id = id;
    }

    public Service getService() {
        return service;
    }

    public String getId() {
        return id;
    }

    public UUID getUuid() {
        return UUID.fromString(id);
    }

    /**
     * The characteristic with the given UUID, or null when it is not one of these.
     */
    public static KontaktDeviceCharacteristic fromUuid(UUID uuid) {
        // A linear scan of the sixteen constants that parses each id again on every call. The
        // first constant whose UUID equals the argument is returned; an unknown or null uuid falls
        // through to null.
        for (KontaktDeviceCharacteristic characteristic : values()) {
            if (characteristic.getUuid().equals(uuid)) {
                return characteristic;
            }
        }
        return null;
    }

    private static String own(int number) {
        // %08x zero-pads to eight lowercase hex digits, so own(0x0101) gives
        // "00000101-4b1e-4c3a-9f2e-6d1c0b5a7e30", a string that UUID.fromString in getUuid
        // accepts.
        return String.format("%08x-4b1e-4c3a-9f2e-6d1c0b5a7e30", number);
    }
}
