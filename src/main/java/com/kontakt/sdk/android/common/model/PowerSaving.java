package com.kontakt.sdk.android.common.model;

import java.util.List;

/**
 * Power saving settings of a device configuration.
 */
public class PowerSaving {

    private final long moveSuspendTimeout;
    private final int lightSensorHysteresis;
    private final int lightSensorSamplingInterval;
    private final int lightSensorThreshold;
    private final List<PowerSavingFeature> features;

    private PowerSaving(Builder builder) {
        this.moveSuspendTimeout = builder.moveSuspendTimeout;
        this.lightSensorHysteresis = builder.lightSensorHysteresis;
        this.lightSensorSamplingInterval = builder.lightSensorSamplingInterval;
        this.lightSensorThreshold = builder.lightSensorThreshold;
        this.features = builder.features;
    }

    public long getMoveSuspendTimeout() {
        return moveSuspendTimeout;
    }

    public int getLightSensorHysteresis() {
        return lightSensorHysteresis;
    }

    public int getLightSensorSamplingInterval() {
        return lightSensorSamplingInterval;
    }

    public int getLightSensorThreshold() {
        return lightSensorThreshold;
    }

    public List<PowerSavingFeature> getFeatures() {
        return features;
    }

    public static class Builder {

        private long moveSuspendTimeout;
        private int lightSensorHysteresis;
        private int lightSensorSamplingInterval;
        private int lightSensorThreshold;
        private List<PowerSavingFeature> features;

        public Builder moveSuspendTimeout(long moveSuspendTimeout) {
            this.moveSuspendTimeout = moveSuspendTimeout;
            return this;
        }

        public Builder lightSensorHysteresis(int lightSensorHysteresis) {
            this.lightSensorHysteresis = lightSensorHysteresis;
            return this;
        }

        public Builder lightSensorSamplingInterval(int lightSensorSamplingInterval) {
            this.lightSensorSamplingInterval = lightSensorSamplingInterval;
            return this;
        }

        public Builder lightSensorThreshold(int lightSensorThreshold) {
            this.lightSensorThreshold = lightSensorThreshold;
            return this;
        }

        public Builder features(List<PowerSavingFeature> features) {
            this.features = features;
            return this;
        }

        public PowerSaving build() {
            return new PowerSaving(this);
        }
    }
}
