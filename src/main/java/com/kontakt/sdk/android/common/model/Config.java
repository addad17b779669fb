package com.kontakt.sdk.android.common.model;

import com.kontakt.sdk.android.common.profile.DeviceProfile;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A device configuration: what the cloud holds for a device, what a device reports, or what is
 * written to it. The secure request and response carry it encrypted to and from the device.
 */
public class Config {

    private final String uniqueId;
    private final UUID proximity;
    private final int major;
    private final int minor;
    private final int txPower;
    private final int interval;
    private final String namespace;
    private final String url;
    private final String instanceId;
    private final List<DeviceProfile> profiles;
    private final List<PacketType> packets;
    private final boolean shuffled;
    private final String name;
    private final String password;
    private final List<Integer> rssi1m;
    private final List<Integer> rssi0m;
    private final String secureRequest;
    private final String secureResponse;
    private final long secureResponseTime;
    private final PowerSaving powerSaving;
    private final int temperatureOffset;
    private final int roomNumber;
    private final int irRoomNumber;
    private final int irBlinkInterval;
    private final List<TelemetryField> telemetryFields;
    private final Map<String, String> customConfiguration;
    private final int bleScanChannel;
    private final int filtrationMask;
    private final Network gatewayNetwork;

    private Config(Builder builder) {
        this.uniqueId = builder.uniqueId;
        this.proximity = builder.proximity;
        this.major = builder.major;
        this.minor = builder.minor;
        this.txPower = builder.txPower;
        this.interval = builder.interval;
        this.namespace = builder.namespace;
        this.url = builder.url;
        this.instanceId = builder.instanceId;
        this.profiles = builder.profiles;
        this.packets = builder.packets;
        this.shuffled = builder.shuffled;
        this.name = builder.name;
        this.password = builder.password;
        this.rssi1m = builder.rssi1m;
        this.rssi0m = builder.rssi0m;
        this.secureRequest = builder.secureRequest;
        this.secureResponse = builder.secureResponse;
        this.secureResponseTime = builder.secureResponseTime;
        this.powerSaving = builder.powerSaving;
        this.temperatureOffset = builder.temperatureOffset;
        this.roomNumber = builder.roomNumber;
        this.irRoomNumber = builder.irRoomNumber;
        this.irBlinkInterval = builder.irBlinkInterval;
        this.telemetryFields = builder.telemetryFields;
        this.customConfiguration = builder.customConfiguration;
        this.bleScanChannel = builder.bleScanChannel;
        this.filtrationMask = builder.filtrationMask;
        this.gatewayNetwork = builder.gatewayNetwork;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public UUID getProximity() {
        return proximity;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getTxPower() {
        return txPower;
    }

    public int getInterval() {
        return interval;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getUrl() {
        return url;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public List<DeviceProfile> getProfiles() {
        return profiles;
    }

    public List<PacketType> getPackets() {
        return packets;
    }

    public boolean isShuffled() {
        return shuffled;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public List<Integer> getRssi1m() {
        return rssi1m;
    }

    public List<Integer> getRssi0m() {
        return rssi0m;
    }

    public String getSecureRequest() {
        return secureRequest;
    }

    public String getSecureResponse() {
        return secureResponse;
    }

    public long getSecureResponseTime() {
        return secureResponseTime;
    }

    public PowerSaving getPowerSaving() {
        return powerSaving;
    }

    public int getTemperatureOffset() {
        return temperatureOffset;
    }

    public int getRoomNumber() {
        return roomNumber;
    }

    public int getIrRoomNumber() {
        return irRoomNumber;
    }

    public int getIrBlinkInterval() {
        return irBlinkInterval;
    }

    public List<TelemetryField> getTelemetryFields() {
        return telemetryFields;
    }

    public Map<String, String> getCustomConfiguration() {
        return customConfiguration;
    }

    public int getBleScanChannel() {
        return bleScanChannel;
    }

    public int getFiltrationMask() {
        return filtrationMask;
    }

    public Network getGatewayNetwork() {
        return gatewayNetwork;
    }

    public static class Builder {

        private String uniqueId;
        private UUID proximity;
        private int major;
        private int minor;
        private int txPower;
        private int interval;
        private String namespace;
        private String url;
        private String instanceId;
        private List<DeviceProfile> profiles;
        private List<PacketType> packets;
        private boolean shuffled;
        private String name;
        private String password;
        private List<Integer> rssi1m;
        private List<Integer> rssi0m;
        private String secureRequest;
        private String secureResponse;
        private long secureResponseTime;
        private PowerSaving powerSaving;
        private int temperatureOffset;
        private int roomNumber;
        private int irRoomNumber;
        private int irBlinkInterval;
        private List<TelemetryField> telemetryFields;
        private Map<String, String> customConfiguration;
        private int bleScanChannel;
        private int filtrationMask;
        private Network gatewayNetwork;

        public Builder uniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        public Builder proximity(UUID proximity) {
            this.proximity = proximity;
            return this;
        }

        public Builder major(int major) {
            this.major = major;
            return this;
        }

        public Builder minor(int minor) {
            this.minor = minor;
            return this;
        }

        public Builder txPower(int txPower) {
            this.txPower = txPower;
            return this;
        }

        public Builder interval(int interval) {
            this.interval = interval;
            return this;
        }

        public Builder namespace(String namespace) {
            this.namespace = namespace;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder instanceId(String instanceId) {
            this.instanceId = instanceId;
            return this;
        }

        public Builder profiles(List<DeviceProfile> profiles) {
            this.profiles = profiles;
            return this;
        }

        public Builder packets(List<PacketType> packets) {
            this.packets = packets;
            return this;
        }

        public Builder shuffled(boolean shuffled) {
            this.shuffled = shuffled;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Builder rssi1m(List<Integer> rssi1m) {
            this.rssi1m = rssi1m;
            return this;
        }

        public Builder rssi0m(List<Integer> rssi0m) {
            this.rssi0m = rssi0m;
            return this;
        }

        public Builder secureRequest(String secureRequest) {
            this.secureRequest = secureRequest;
            return this;
        }

        public Builder secureResponse(String secureResponse) {
            this.secureResponse = secureResponse;
            return this;
        }

        public Builder secureResponseTime(long secureResponseTime) {
            this.secureResponseTime = secureResponseTime;
            return this;
        }

        public Builder powerSaving(PowerSaving powerSaving) {
            this.powerSaving = powerSaving;
            return this;
        }

        public Builder temperatureOffset(int temperatureOffset) {
            this.temperatureOffset = temperatureOffset;
            return this;
        }

        public Builder roomNumber(int roomNumber) {
            this.roomNumber = roomNumber;
            return this;
        }

        public Builder irRoomNumber(int irRoomNumber) {
            this.irRoomNumber = irRoomNumber;
            return this;
        }

        public Builder irBlinkInterval(int irBlinkInterval) {
            this.irBlinkInterval = irBlinkInterval;
            return this;
        }

        public Builder telemetryFields(List<TelemetryField> telemetryFields) {
            this.telemetryFields = telemetryFields;
            return this;
        }

        public Builder customConfiguration(Map<String, String> customConfiguration) {
            this.customConfiguration = customConfiguration;
            return this;
        }

        public Builder bleScanChannel(int bleScanChannel) {
            this.bleScanChannel = bleScanChannel;
            return this;
        }

        public Builder filtrationMask(int filtrationMask) {
            this.filtrationMask = filtrationMask;
            return this;
        }

        public Builder gatewayNetwork(Network gatewayNetwork) {
            this.gatewayNetwork = gatewayNetwork;
            return this;
        }

        public Config build() {
            return new Config(this);
        }
    }
}
