/*
 * Snapshot of what a scan read from one secure-profile advertisement. It can be built only through
 * the Builder, since the constructor is private. Every field except rssi is final.
 * Builder(SecureProfile) copies every field except rssi, so a profile rebuilt from another starts
 * with rssi 0 until setRssi is called.
 */
package com.kontakt.sdk.android.ble.device;

import com.kontakt.sdk.android.ble.spec.KontaktTelemetry;
import com.kontakt.sdk.android.common.model.Model;
import com.kontakt.sdk.android.common.profile.ISecureProfile;

/**
 * A device advertising the secure profile, as a scan saw it.
 */
public class SecureProfile implements ISecureProfile {

    private final String macAddress;
    private final String name;
    private final boolean shuffled;
    private final Model model;
    private final String firmwareRevision;
    private final int batteryLevel;
    private final int txPower;
    private final String uniqueId;
    private final String namespace;
    private final String instanceId;
    private final KontaktTelemetry telemetry;
    /**
     * Not set by the builder: it starts at 0 and changes only through setRssi.
     */
    private int rssi;

    /**
     * Copies the builder's current values, so changing the builder later does not affect profiles
     * already built.
     */
    private SecureProfile(Builder builder) {
        this.macAddress = builder.macAddress;
        this.name = builder.name;
        this.shuffled = builder.shuffled;
        this.model = builder.model;
        this.firmwareRevision = builder.firmwareRevision;
        this.batteryLevel = builder.batteryLevel;
        this.txPower = builder.txPower;
        this.uniqueId = builder.uniqueId;
        this.namespace = builder.namespace;
        this.instanceId = builder.instanceId;
        this.telemetry = builder.telemetry;
    }

    @Override
    public String getMacAddress() {
        return macAddress;
    }

    public String getName() {
        return name;
    }

    public boolean isShuffled() {
        return shuffled;
    }

    @Override
    public Model getModel() {
        return model;
    }

    @Override
    public String getFirmwareRevision() {
        return firmwareRevision;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public int getTxPower() {
        return txPower;
    }

    @Override
    public String getUniqueId() {
        return uniqueId;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public KontaktTelemetry getTelemetry() {
        return telemetry;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * The only setter on the profile itself; each call replaces the signal strength seen before.
     */
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /**
     * Setters return the builder for chaining. Fields left unset stay null, false or 0, and build
     * does no checks, so a profile may lack a MAC address or a model.
     */
    public static class Builder {

        private String macAddress;
        private String name;
        private boolean shuffled;
        private Model model;
        private String firmwareRevision;
        private int batteryLevel;
        private int txPower;
        private String uniqueId;
        private String namespace;
        private String instanceId;
        private KontaktTelemetry telemetry;

        public Builder() {
        }

        /**
         * Starts from an existing profile to build a changed copy. The model and telemetry objects
         * are shared with the source, not copied.
         */
        public Builder(SecureProfile profile) {
            this.macAddress = profile.macAddress;
            this.name = profile.name;
            this.shuffled = profile.shuffled;
            this.model = profile.model;
            this.firmwareRevision = profile.firmwareRevision;
            this.batteryLevel = profile.batteryLevel;
            this.txPower = profile.txPower;
            this.uniqueId = profile.uniqueId;
            this.namespace = profile.namespace;
            this.instanceId = profile.instanceId;
            this.telemetry = profile.telemetry;
        }

        public Builder macAddress(String macAddress) {
            this.macAddress = macAddress;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder shuffled(boolean shuffled) {
            this.shuffled = shuffled;
            return this;
        }

        public Builder model(Model model) {
            this.model = model;
            return this;
        }

        public Builder firmwareRevision(String firmwareRevision) {
            this.firmwareRevision = firmwareRevision;
            return this;
        }

        public Builder batteryLevel(int batteryLevel) {
            this.batteryLevel = batteryLevel;
            return this;
        }

        public Builder txPower(int txPower) {
            this.txPower = txPower;
            return this;
        }

        public Builder uniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        public Builder namespace(String namespace) {
            this.namespace = namespace;
            return this;
        }

        public Builder instanceId(String instanceId) {
            this.instanceId = instanceId;
            return this;
        }

        public Builder telemetry(KontaktTelemetry telemetry) {
            this.telemetry = telemetry;
            return this;
        }

        /**
         * Each call builds a new profile from the current values, so one builder can produce
         * several profiles.
         */
        public SecureProfile build() {
            return new SecureProfile(this);
        }
    }
}
