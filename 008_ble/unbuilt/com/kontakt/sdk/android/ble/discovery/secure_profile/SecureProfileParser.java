/*
 * Decodes scan-response service data into SecureProfile objects. A caller first checks a record
 * with isValidSecureProfileFrame, then calls parseScanRecord to fill the inherited frameData map,
 * then calls getSecureProfile, which reads that map; the three must run in that order on the same
 * record. getSecureProfile picks one of three payload decoders by the byte at index 2. It merges
 * the result with any profile cached under the device address, smooths the RSSI and writes the
 * profile back into the cache.
 */
package com.kontakt.sdk.android.ble.discovery.secure_profile;

import android.bluetooth.BluetoothDevice;

import com.kontakt.sdk.android.ble.configuration.ScanContext;
import com.kontakt.sdk.android.ble.device.SecureProfile;
import com.kontakt.sdk.android.ble.discovery.FrameDataType;
import com.kontakt.sdk.android.ble.discovery.Parser;
import com.kontakt.sdk.android.ble.discovery.eddystone.InstanceIdResolver;
import com.kontakt.sdk.android.ble.discovery.eddystone.NamespaceIdResolver;
import com.kontakt.sdk.android.ble.spec.KontaktTelemetry;
import com.kontakt.sdk.android.common.model.Model;
import com.kontakt.sdk.android.common.profile.ISecureProfile;
import com.kontakt.sdk.android.common.util.ConversionUtils;

import java.util.Arrays;

final class SecureProfileParser extends Parser<SecureProfile> {

    private static final byte[] KONTAKT_SECURE_PROFILE_PREFIX = {0x16, 0x6A, (byte) 0xFE};
    private static final int MIN_SECURE_PROFILE_LENGTH = 14;
    //Payload identifiers
    private static final byte SHUFFLED_DEVICE_IDENTIFIER_PAYLOAD = 0x01;
    /**
     * Exactly one of these three ids selects a decoder in getSecureProfile; any other id decodes
     * nothing from the service data.
     */
    private static final byte PLAIN_DEVICE_IDENTIFIER_PAYLOAD = 0x02;
    private static final byte KONTAKT_TELEMETRY_IDENTIFIER_PAYLOAD = 0x03;

    private static final NamespaceIdResolver NAMESPACE_RESOLVER = new NamespaceIdResolver(8);
    private static final InstanceIdResolver INSTANCE_ID_RESOLVER = new InstanceIdResolver(18);
    private static final KontaktTLMResolver KONTAKT_TLM_RESOLVER = new KontaktTLMResolver();

    SecureProfileParser(ScanContext scanContext) {
        super(scanContext);
    }

    /**
     * A record qualifies only if ConversionUtils.doesArrayContainSubset finds the prefix and the
     * record is strictly longer than MIN_SECURE_PROFILE_LENGTH, so a 14-byte record fails even
     * with the prefix.
     */
    boolean isValidSecureProfileFrame(byte[] scanRecord) {
        return ConversionUtils.doesArrayContainSubset(scanRecord, KONTAKT_SECURE_PROFILE_PREFIX, 4)
                && scanRecord.length > MIN_SECURE_PROFILE_LENGTH;
    }

    void parseScanRecord(byte[] scanRecord) {
        // Clearing first stops entries from an earlier record, such as a local name, from
        // surviving into this one when the new record lacks them.
        frameData.clear();
        extractFrameData(scanRecord, frameData);
    }

    ISecureProfile getSecureProfile(BluetoothDevice device, int rssi) {
        final byte[] serviceData = frameData.get(FrameDataType.SCAN_RESPONSE_SERVICE_DATA);
        final byte[] nameData = frameData.get(FrameDataType.LOCAL_NAME);
        // Index 2 of the scan-response service data holds the payload id; the decoders below read
        // their fields from index 3 onward.
        final byte payloadId = serviceData[2];

        // shuffled is true only for id 0x01; plain and telemetry frames both mark the profile as
        // not shuffled.
        final boolean isShuffled = payloadId == SHUFFLED_DEVICE_IDENTIFIER_PAYLOAD;
        final String name = parseName(nameData);

        final SecureProfile cachedSecureDevice = getCachedSecureDevice(device.getAddress());
        // When a profile is cached for this address, the builder is constructed from it, so fields
        // this frame does not carry can come from an earlier frame; a telemetry frame, for
        // instance, sets only telemetry.
        SecureProfile.Builder builder = (cachedSecureDevice != null)
                ? new SecureProfile.Builder(cachedSecureDevice)
                : new SecureProfile.Builder();
        builder.macAddress(device.getAddress())
                .shuffled(isShuffled)
                .name(name);

        // The three checks are exclusive because payloadId holds one value; an unknown id leaves
        // only the address, shuffle flag and name set here.
        if (payloadId == PLAIN_DEVICE_IDENTIFIER_PAYLOAD) {
            parsePlainDevicePayload(serviceData, builder);
        }

        if (payloadId == SHUFFLED_DEVICE_IDENTIFIER_PAYLOAD) {
            parseShuffledDevicePayload(serviceData, builder);
        }

        if (payloadId == KONTAKT_TELEMETRY_IDENTIFIER_PAYLOAD) {
            parseTelemetryPayload(serviceData, builder);
        }

        // RSSI is set after build, then the profile replaces the cached one, so the next frame
        // from this address builds on it.
        final SecureProfile secureProfile = builder.build();
        updateRssi(secureProfile, rssi);
        putSecureDeviceInCache(device.getAddress(), secureProfile);
        return secureProfile;
    }

    private void parsePlainDevicePayload(byte[] serviceData, SecureProfile.Builder builder) {
        final Model model = Model.fromCode(serviceData[3]);
        final String firmware = parseFirmwareVersion(serviceData);

        // Java bytes are signed, so a raw byte of 0xC8 reads as -56 here; battery level and tx
        // power keep that sign.
        final int batteryLevel = serviceData[6];
        final int txPower = serviceData[7];
        final String uniqueId = parseUniqueId(serviceData);
        builder.model(model)
                .firmwareRevision(firmware)
                .batteryLevel(batteryLevel)
                .txPower(txPower)
                .uniqueId(uniqueId);
    }

    private void parseShuffledDevicePayload(byte[] serviceData, SecureProfile.Builder builder) {
        final Model model = Model.fromCode(serviceData[3]);
        final String firmware = parseFirmwareVersion(serviceData);

        final int batteryLevel = serviceData[6];
        final int txPower = serviceData[7];
        final String namespace = parseNamespace(serviceData);
        final String shuffledInstanceId = parseShuffledInstanceId(serviceData);
        builder.model(model)
                .firmwareRevision(firmware)
                .batteryLevel(batteryLevel)
                .txPower(txPower)
                .namespace(namespace)
                .instanceId(shuffledInstanceId);
    }

    private void parseTelemetryPayload(byte[] serviceData, SecureProfile.Builder builder) {
        KontaktTelemetry telemetry = KONTAKT_TLM_RESOLVER.parse(serviceData);
        builder.telemetry(telemetry);
    }

    private void putSecureDeviceInCache(String deviceAddress, SecureProfile device) {
        // put and get derive the key the same way from the address, which is what lets
        // getCachedSecureDevice find this entry.
        final int hashCode = hashCodeBuilder.append(deviceAddress).build();
        devicesCache.put(hashCode, device);
    }

    SecureProfile getCachedSecureDevice(String deviceAddress) {
        final int hashCode = hashCodeBuilder.append(deviceAddress).build();
        return devicesCache.get(hashCode);
    }

    private void updateRssi(SecureProfile device, int rssi) {
        // The smoothing state is keyed by the hashCode of the MAC string, which is a different key
        // from the one the cache uses.
        final int calculatedRssi = rssiCalculator.calculateRssi(device.getMacAddress().hashCode(), rssi);
        device.setRssi(calculatedRssi);
    }

    private String parseName(byte[] nameData) {
        // A missing local name gives null rather than an empty string; present bytes are decoded
        // with the platform default charset.
        return nameData == null ? null : new String(nameData);
    }

    private String parseFirmwareVersion(byte[] serviceData) {
        int firmwareVersionMajor = serviceData[4];
        int firmwareVersionMinor = serviceData[5];

        // A byte of 0x80 or above is negative after sign extension, and then the version is an
        // empty string; bytes 2 and 1 give "2.1".
        if (firmwareVersionMajor < 0 || firmwareVersionMinor < 0) {
            return "";
        }

        return String.format("%d.%d", firmwareVersionMajor, firmwareVersionMinor);
    }

    private String parseUniqueId(byte[] serviceData) {
        // Every byte from index 8 to the end of the service data forms the id, decoded with the
        // platform default charset.
        return new String(Arrays.copyOfRange(serviceData, 8, serviceData.length));
    }

    private String parseNamespace(byte[] serviceData) {
        return NAMESPACE_RESOLVER.parse(serviceData);
    }

    private String parseShuffledInstanceId(byte[] serviceData) {
        return INSTANCE_ID_RESOLVER.parse(serviceData);
    }

    @Override
    protected void disable() {
        // Only clears the inherited isEnabled flag; frameData and the device cache are left as
        // they are.
        if (isEnabled) {
            isEnabled = false;
        }
    }
}
