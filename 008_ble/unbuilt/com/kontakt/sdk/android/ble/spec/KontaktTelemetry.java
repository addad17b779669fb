/*
 * Holds one set of telemetry readings as an immutable value that can pass between Android
 * components as a Parcelable. Values are gathered in the nested Builder and assigned to final
 * fields by the private constructor. The parcel constructor reads them back in the exact order
 * writeToParcel writes them. equals and hashCode cover all fourteen fields, so two instances with
 * equal readings compare equal. Nothing here checks ranges or interprets the marker constants, so
 * the fields hold whatever the builder or parcel supplied.
 */
package com.kontakt.sdk.android.ble.spec;

import android.os.Parcel;
import android.os.Parcelable;

public class KontaktTelemetry implements Parcelable {

    /**
     * The marker values are named for states a field may report instead of a reading. This class
     * only declares them and compares nothing against them, so a batteryLevel of 0xFF is stored
     * and returned unchanged.
     */
    public static final int BATTERY_LEVEL_EXTERNAL_POWER_SUPPLIED_VALUE = 0xFF;

    /**
     * lastDoubleTap and lastThreshold share the 16-bit marker 0xFFFF (65535).
     */
    public static final int DOUBLE_TAP_DISABLED_VALUE = 0xFFFF;
    public static final int THRESHOLD_DISABLED_VALUE = 0xFFFF;

    public static final int LOAD_AVERAGE_NOT_SUPPORTED_VALUE = 0xFF;

    /**
     * The scan-count markers are 8-bit (0xFF = 255), while the device-count marker is 16-bit.
     */
    public static final int BLE_SCANS_NOT_SUPPORTED_VALUE = 0xFF;
    public static final int WIFI_SCANS_NOT_SUPPORTED_VALUE = 0xFF;
    public static final int BLE_DEVICES_NOT_SUPPORTED_VALUE = 0xFFFF;

    private final int timestamp;

    private final int batteryLevel;

    private final int uptime;

    private final int systemLoad;

    /**
     * null when no error was set; the parcel form encodes that case as -1.
     */
    private final TelemetryError error;

    private final int sensitivity;

    /**
     * The only nested Parcelable field; it is written with writeParcelable, read with
     * readParcelable, and may be null.
     */
    private final Acceleration acceleration;

    private final int lastDoubleTap;
    private final int lastThreshold;

    private final int lightSensor;

    private final int temperature;

    private final int bleScans;

    private final int wifiScans;

    private final int bleDevices;

    /**
     * Each builder field is assigned to its matching final field, so later calls on the same
     * builder do not change this instance's primitive fields.
     */
    private KontaktTelemetry(Builder builder) {
        this.timestamp = builder.timestamp;
        this.batteryLevel = builder.batteryLevel;
        this.uptime = builder.uptime;
        this.systemLoad = builder.systemLoad;
        this.error = builder.error;
        this.sensitivity = builder.sensitivity;
        this.acceleration = builder.acceleration;
        this.lastDoubleTap = builder.lastDoubleTap;
        this.lastThreshold = builder.lastThreshold;
        this.lightSensor = builder.lightSensor;
        this.temperature = builder.temperature;
        this.bleScans = builder.bleScans;
        this.wifiScans = builder.wifiScans;
        this.bleDevices = builder.bleDevices;
    }

    /**
     * The reads must follow writeToParcel field by field. Every value is an int, so swapping two
     * reads would not fail and would instead put, say, uptime into batteryLevel.
     */
    protected KontaktTelemetry(Parcel in) {
        this.timestamp = in.readInt();
        this.batteryLevel = in.readInt();
        this.uptime = in.readInt();
        this.systemLoad = in.readInt();
        int tmpError = in.readInt();
        // The error travels as its enum ordinal, so both sides must use the same TelemetryError
        // constant order; -1 restores null.
        this.error = tmpError == -1 ? null : TelemetryError.values()[tmpError];
        this.sensitivity = in.readInt();
        // Acceleration's class loader is passed so the nested object can be unmarshalled.
        this.acceleration = in.readParcelable(Acceleration.class.getClassLoader());
        this.lastDoubleTap = in.readInt();
        this.lastThreshold = in.readInt();
        this.lightSensor = in.readInt();
        this.temperature = in.readInt();
        this.bleScans = in.readInt();
        this.wifiScans = in.readInt();
        this.bleDevices = in.readInt();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        KontaktTelemetry that = (KontaktTelemetry) o;

        if (timestamp != that.timestamp) return false;
        if (batteryLevel != that.batteryLevel) return false;
        if (uptime != that.uptime) return false;
        if (systemLoad != that.systemLoad) return false;
        if (sensitivity != that.sensitivity) return false;
        if (lastDoubleTap != that.lastDoubleTap) return false;
        if (lastThreshold != that.lastThreshold) return false;
        if (lightSensor != that.lightSensor) return false;
        if (temperature != that.temperature) return false;
        if (bleScans != that.bleScans) return false;
        if (wifiScans != that.wifiScans) return false;
        if (bleDevices != that.bleDevices) return false;
        // Identity comparison is enough for enum constants, and it also treats two null errors as
        // equal.
        if (error != that.error) return false;
        // This check is null-safe: two null accelerations are equal, while a null and a non-null
        // one are not.
        return acceleration != null ? acceleration.equals(that.acceleration) : that.acceleration == null;

    }

    @Override
    public int hashCode() {
        // Each step multiplies the running total by 31 and adds the next field, so timestamp 1
        // then batteryLevel 2 gives 31*1+2 = 33. Null references add 0. It uses the same fields as
        // equals, which keeps equal objects at equal hashes.
        int result = timestamp;
        result = 31 * result + batteryLevel;
        result = 31 * result + uptime;
        result = 31 * result + systemLoad;
        result = 31 * result + (error != null ? error.hashCode() : 0);
        result = 31 * result + sensitivity;
        result = 31 * result + (acceleration != null ? acceleration.hashCode() : 0);
        result = 31 * result + lastDoubleTap;
        result = 31 * result + lastThreshold;
        result = 31 * result + lightSensor;
        result = 31 * result + temperature;
        result = 31 * result + bleScans;
        result = 31 * result + wifiScans;
        result = 31 * result + bleDevices;
        return result;
    }

    @Override
    public String toString() {
        return "KontaktTelemetry{" +
                "timestamp=" + timestamp +
                ", batteryLevel=" + batteryLevel +
                ", uptime=" + uptime +
                ", systemLoad=" + systemLoad +
                ", error=" + error +
                ", sensitivity=" + sensitivity +
                ", acceleration=" + acceleration +
                ", lastDoubleTap=" + lastDoubleTap +
                ", lastThreshold=" + lastThreshold +
                ", lightSensor=" + lightSensor +
                ", temperature=" + temperature +
                ", bleScans=" + bleScans +
                ", wifiScans=" + wifiScans +
                ", bleDevices=" + bleDevices +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.timestamp);
        dest.writeInt(this.batteryLevel);
        dest.writeInt(this.uptime);
        dest.writeInt(this.systemLoad);
        // Ordinals start at 0, which leaves -1 free as the null marker that the parcel constructor
        // checks for.
        dest.writeInt(this.error == null ? -1 : this.error.ordinal());
        dest.writeInt(this.sensitivity);
        // The caller's flags are passed through to the nested Parcelable's own write.
        dest.writeParcelable(this.acceleration, flags);
        dest.writeInt(this.lastDoubleTap);
        dest.writeInt(this.lastThreshold);
        dest.writeInt(this.lightSensor);
        dest.writeInt(this.temperature);
        dest.writeInt(this.bleScans);
        dest.writeInt(this.wifiScans);
        dest.writeInt(this.bleDevices);
    }

    /**
     * Android uses this static CREATOR to rebuild single instances and arrays from a parcel.
     */
    public static final Creator<KontaktTelemetry> CREATOR = new Creator<KontaktTelemetry>() {
        @Override
        public KontaktTelemetry createFromParcel(Parcel source) {
            return new KontaktTelemetry(source);
        }

        @Override
        public KontaktTelemetry[] newArray(int size) {
            return new KontaktTelemetry[size];
        }
    };

    public int getTimestamp() {
        return timestamp;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public int getUptime() {
        return uptime;
    }

    public int getSystemLoad() {
        return systemLoad;
    }

    public TelemetryError getError() {
        return error;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public Acceleration getAcceleration() {
        return acceleration;
    }

    public int getLastDoubleTap() {
        return lastDoubleTap;
    }

    public int getLastThreshold() {
        return lastThreshold;
    }

    public int getLightSensor() {
        return lightSensor;
    }

    public int getTemperature() {
        return temperature;
    }

    public int getBleScans() {
        return bleScans;
    }

    public int getWifiScans() {
        return wifiScans;
    }

    public int getBleDevices() {
        return bleDevices;
    }

    /**
     * Fields left unset keep Java defaults: 0 for the ints, and null for error and acceleration.
     * Each setter returns the builder for chaining, and a later call to the same setter overwrites
     * the earlier value.
     */
    public static class Builder {

        private int timestamp;

        private int batteryLevel;

        private int uptime;

        private int systemLoad;

        private TelemetryError error;

        private int sensitivity;

        private Acceleration acceleration;

        private int lastDoubleTap;
        private int lastThreshold;

        private int lightSensor;

        private int temperature;

        private int bleScans;

        private int wifiScans;

        private int bleDevices;

        public Builder timestamp(int timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder batteryLevel(int batteryLevel) {
            this.batteryLevel = batteryLevel;
            return this;
        }

        public Builder uptime(int uptime) {
            this.uptime = uptime;
            return this;
        }

        public Builder systemLoad(int systemLoad) {
            this.systemLoad = systemLoad;
            return this;
        }

        public Builder error(TelemetryError error) {
            this.error = error;
            return this;
        }

        public Builder sensitivity(int sensitivity) {
            this.sensitivity = sensitivity;
            return this;
        }

        public Builder acceleration(Acceleration acceleration) {
            this.acceleration = acceleration;
            return this;
        }

        public Builder lastDoubleTap(int lastDoubleTap) {
            this.lastDoubleTap = lastDoubleTap;
            return this;
        }

        public Builder lastThreshold(int lastThreshold) {
            this.lastThreshold = lastThreshold;
            return this;
        }

        public Builder lightSensor(int lightSensor) {
            this.lightSensor = lightSensor;
            return this;
        }

        public Builder temperature(int temperature) {
            this.temperature = temperature;
            return this;
        }

        public Builder bleScans(int bleScans) {
            this.bleScans = bleScans;
            return this;
        }

        public Builder wifiScans(int wifiScans) {
            this.wifiScans = wifiScans;
            return this;
        }

        public Builder bleDevices(int bleDevices) {
            this.bleDevices = bleDevices;
            return this;
        }

        /**
         * A builder can be reused, since each build creates a new instance from the builder's
         * current values.
         */
        public KontaktTelemetry build() {
            return new KontaktTelemetry(this);
        }
    }
}
