/*
 * Holds one decoded set of device telemetry readings as an immutable value that can pass through
 * Android parcels. Instances come from the nested Builder, from the parcel constructor through
 * CREATOR, or from updateWith, which lays a newer reading over an older one. Numeric fields use -1
 * to mean not reported, and reference fields use null. Every Builder setter skips those markers,
 * so a merge keeps older readings wherever the newer packet is silent. writeToParcel and the
 * parcel constructor must move the fields in exactly the same order, with a length or presence
 * marker ahead of each optional array or nested object.
 */
package com.kontakt.sdk.android.ble.spec;

import android.os.Parcel;
import android.os.Parcelable;

import com.kontakt.sdk.android.common.util.ArrayUtils;
import com.kontakt.sdk.android.common.util.HashCodeBuilder;
import com.kontakt.sdk.android.common.util.SDKEqualsBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Data model representing Kontakt telemetry packet.
 */
public class KontaktTelemetry implements Parcelable {

    /**
     * A device on external power reports this value instead of a battery percentage. It is stored
     * in batteryLevel unchanged, so callers must test for it themselves.
     */
    public static final int BATTERY_LEVEL_EXTERNAL_POWER_SUPPLIED_VALUE = 0xFF;
    /**
     * Reserved readings for the double tap and threshold timers. Like the other reserved values
     * below, they pass through the Builder as ordinary numbers, because only -1 is skipped.
     */
    public static final int DOUBLE_TAP_DISABLED_VALUE = 0xFFFF;
    public static final int THRESHOLD_DISABLED_VALUE = 0xFFFF;
    /**
     * Reserved readings for counters the device does not support. Nothing in this class tests for
     * them, so the getters return them exactly as they arrived.
     */
    public static final int LOAD_AVERAGE_NOT_SUPPORTED_VALUE = 0xFF;
    public static final int BLE_SCANS_NOT_SUPPORTED_VALUE = 0xFF;
    public static final int WIFI_SCANS_NOT_SUPPORTED_VALUE = 0xFF;
    public static final int BLE_DEVICES_NOT_SUPPORTED_VALUE = 0xFFFF;

    /**
     * Every int field below holds -1 when no packet supplied it, because -1 is the Builder default
     * and no setter ever stores -1.
     */
    private final int timestamp;
    private final int batteryLevel;
    private final int uptime;
    private final int systemLoad;
    /**
     * Null when not reported. It is parcelled as its ordinal, with -1 standing for null.
     */
    private final TelemetryError error;
    private final int sensitivity;
    /**
     * Null when not reported. It is written with writeParcelable, which records a null itself, so
     * this field needs no separate presence flag.
     */
    private final Acceleration acceleration;
    private final int lastDoubleTap;
    private final int lastThreshold;
    private final int lightSensor;
    /**
     * Holds -1F when not reported. The Builder tests it with Float.compare, so only an exact -1F
     * counts as missing.
     */
    private final float temperature;
    private final int bleScans;
    private final int wifiScans;
    private final int bleDevices;
    private final int lastSingleClick;
    private final int singleClickCount;
    private final int lastDoubleClick;
    /**
     * Never null. The Builder starts it at UNAVAILABLE and rejects null, and the parcel
     * constructor fills it through valueOf, so writeToParcel, hashCode and toString can call
     * name() or ordinal() on it directly.
     */
    private final DeviceDataLoggerStatus dataLoggerStatus;
    private final int humidity;
    private final int bleChannel;
    private final int lastTap;
    private final int currentMovementId;
    /**
     * The GPIO masks are single bytes. The Builder default -1 is the byte with all eight bits set,
     * and the setters skip that same pattern.
     */
    private final byte definedGpioMask;
    private final byte stateGpioMask;
    private final float airPressure;
    private final int pirDetectionSeconds;
    private final int singleClickCount2;
    private final int manufacturerId;
    private final int airQuality;
    private final int roomNumber;
    private final int occupancy;
    private final int occupancyDetectionTime;
    private final int inCounter;
    private final int outCounter;
    private final int inOutFrameIndex;
    /**
     * May be null. The constructor stores the Builder's array itself and the getter hands out that
     * same array, so changing the array changes this object. It is parcelled with a length prefix,
     * or -1 for null.
     */
    private final byte[] vendorSpecificBytes;
    /**
     * The six nested reports below are null unless the packet carried them. Each one is parcelled
     * behind a 0 or 1 presence flag.
     */
    private final SoapDispenserTelemetry soapDispenserTelemetry;
    private final PeopleCoordinates peopleCoordinates;
    private final RssiScan rssiScan;
    private final BleScanResult bleScanResult;
    private final ProximityReport proximityReport;
    private final GasSensor gasSensor;
    /**
     * In the parcel this field is written and read just after the vendor bytes rather than in
     * declaration order, and both sides keep that position.
     */
    private final int lightSensorInLux;

    /**
     * Copies every Builder field as it is, without validation. The vendor array and nested reports
     * are shared with the Builder rather than cloned.
     */
    private KontaktTelemetry(Builder builder) {
        timestamp = builder.timestamp;
        batteryLevel = builder.batteryLevel;
        uptime = builder.uptime;
        systemLoad = builder.systemLoad;
        error = builder.error;
        sensitivity = builder.sensitivity;
        acceleration = builder.acceleration;
        lastDoubleTap = builder.lastDoubleTap;
        lastThreshold = builder.lastThreshold;
        lightSensor = builder.lightSensor;
        temperature = builder.temperature;
        bleScans = builder.bleScans;
        wifiScans = builder.wifiScans;
        bleDevices = builder.bleDevices;
        lastSingleClick = builder.lastSingleClick;
        singleClickCount = builder.singleClickCount;
        singleClickCount2 = builder.singleClickCount2;
        dataLoggerStatus = builder.dataLoggerStatus;
        humidity = builder.humidity;
        bleChannel = builder.bleChannel;
        lastTap = builder.lastTap;
        lastDoubleClick = builder.lastDoubleClick;
        currentMovementId = builder.currentMovementId;
        airPressure = builder.airPressure;
        definedGpioMask = builder.definedGpioMask;
        stateGpioMask = builder.stateGpioMask;
        pirDetectionSeconds = builder.pirDetectionSeconds;
        manufacturerId = builder.manufacturerId;
        airQuality = builder.airQuality;
        roomNumber = builder.roomNumber;
        occupancy = builder.occupancy;
        inCounter = builder.inCounter;
        outCounter = builder.outCounter;
        inOutFrameIndex = builder.inOutFrameIndex;
        occupancyDetectionTime = builder.occupancyDetectionTime;
        vendorSpecificBytes = builder.vendorSpecificBytes;
        soapDispenserTelemetry = builder.soapDispenserTelemetry;
        peopleCoordinates = builder.peopleCoordinates;
        rssiScan = builder.rssiScan;
        bleScanResult = builder.bleScanResult;
        proximityReport = builder.proximityReport;
        gasSensor = builder.gasSensor;
        lightSensorInLux = builder.lightSensorInLux;
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Any insertion, removal or
     * reordering on one side must be matched on the other, or every later field is read from the
     * wrong position.
     */
    private KontaktTelemetry(Parcel in) {
        timestamp = in.readInt();
        batteryLevel = in.readInt();
        uptime = in.readInt();
        systemLoad = in.readInt();
        int tmpError = in.readInt();
        // Turns the stored ordinal back into a constant, and -1 restores null. This depends on
        // TelemetryError having the same constant order on the writing and reading sides.
        error = tmpError == -1 ? null : TelemetryError.values()[tmpError];
        sensitivity = in.readInt();
        // readParcelable gives back null when writeParcelable was given null, so a missing
        // acceleration survives the round trip.
        acceleration = in.readParcelable(Acceleration.class.getClassLoader());
        lastDoubleTap = in.readInt();
        lastThreshold = in.readInt();
        lightSensor = in.readInt();
        // Floats travel as floats, so a stored -1F comes back as -1F and still means not reported.
        temperature = in.readFloat();
        bleScans = in.readInt();
        wifiScans = in.readInt();
        bleDevices = in.readInt();
        lastSingleClick = in.readInt();
        singleClickCount = in.readInt();
        // The status travels as its constant name. valueOf throws for a name that is not a
        // DeviceDataLoggerStatus constant, so this never produces null.
        dataLoggerStatus = DeviceDataLoggerStatus.valueOf(in.readString());
        humidity = in.readInt();
        bleChannel = in.readInt();
        lastTap = in.readInt();
        lastDoubleClick = in.readInt();
        currentMovementId = in.readInt();
        // The masks go through writeByte and readByte as single bytes, so the signed value,
        // including -1, is preserved exactly.
        definedGpioMask = in.readByte();
        stateGpioMask = in.readByte();
        airPressure = in.readFloat();
        pirDetectionSeconds = in.readInt();
        singleClickCount2 = in.readInt();
        manufacturerId = in.readInt();
        airQuality = in.readInt();
        roomNumber = in.readInt();
        occupancy = in.readInt();
        occupancyDetectionTime = in.readInt();
        inCounter = in.readInt();
        outCounter = in.readInt();
        inOutFrameIndex = in.readInt();
        // The helper reads a length prefix before the bytes. It sits in the same slot where
        // writeToParcel calls maybeWriteVendorBytes.
        vendorSpecificBytes = readVendorBytes(in);
        lightSensorInLux = in.readInt();
        // Each nested report is preceded by a presence flag. These six reads follow the same order
        // as the maybeWriteParcelable calls in writeToParcel.
        soapDispenserTelemetry = maybeReadParcelable(in, SoapDispenserTelemetry.class.getClassLoader());
        peopleCoordinates = maybeReadParcelable(in, PeopleCoordinates.class.getClassLoader());
        rssiScan = maybeReadParcelable(in, RssiScan.class.getClassLoader());
        bleScanResult = maybeReadParcelable(in, BleScanResult.class.getClassLoader());
        proximityReport = maybeReadParcelable(in, ProximityReport.class.getClassLoader());
        gasSensor = maybeReadParcelable(in, GasSensor.class.getClassLoader());
    }

    /**
     * Reads the flag written by maybeWriteParcelable, then reads the object only when the flag is
     * 1. Any other flag value yields null and consumes nothing more. The cast to T is unchecked:
     * the type of the field being assigned decides T, and a stored object of another type fails
     * only at that assignment.
     */
    @SuppressWarnings("unchecked")
    private <T extends Parcelable> T maybeReadParcelable(Parcel in, ClassLoader classLoader) {
        boolean saved = in.readInt() == 1;
        return saved ? (T) in.readParcelable(classLoader) : null;
    }

    /**
     * Serialises the fields in a fixed order that the parcel constructor replays. Optional data
     * carries a marker so the reader knows whether a value follows: -1 for a null error, a length
     * or -1 for the vendor bytes, and 0 or 1 ahead of each nested report.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(timestamp);
        dest.writeInt(batteryLevel);
        dest.writeInt(uptime);
        dest.writeInt(systemLoad);
        // The enum is stored by position. For example, the first TelemetryError constant writes 0
        // and a null error writes -1.
        dest.writeInt(error == null ? -1 : error.ordinal());
        dest.writeInt(sensitivity);
        dest.writeParcelable(acceleration, flags);
        dest.writeInt(lastDoubleTap);
        dest.writeInt(lastThreshold);
        dest.writeInt(lightSensor);
        dest.writeFloat(temperature);
        dest.writeInt(bleScans);
        dest.writeInt(wifiScans);
        dest.writeInt(bleDevices);
        dest.writeInt(lastSingleClick);
        dest.writeInt(singleClickCount);
        // Stored by name, unlike error, so the reader matches the constant by name rather than by
        // position.
        dest.writeString(dataLoggerStatus.name());
        dest.writeInt(humidity);
        dest.writeInt(bleChannel);
        dest.writeInt(lastTap);
        dest.writeInt(lastDoubleClick);
        dest.writeInt(currentMovementId);
        dest.writeByte(definedGpioMask);
        dest.writeByte(stateGpioMask);
        dest.writeFloat(airPressure);
        dest.writeInt(pirDetectionSeconds);
        dest.writeInt(singleClickCount2);
        dest.writeInt(manufacturerId);
        dest.writeInt(airQuality);
        dest.writeInt(roomNumber);
        dest.writeInt(occupancy);
        dest.writeInt(occupancyDetectionTime);
        dest.writeInt(inCounter);
        dest.writeInt(outCounter);
        dest.writeInt(inOutFrameIndex);
        // The length prefix, or -1, goes before the array itself.
        maybeWriteVendorBytes(dest);
        dest.writeInt(lightSensorInLux);
        maybeWriteParcelable(dest, soapDispenserTelemetry, flags);
        maybeWriteParcelable(dest, peopleCoordinates, flags);
        maybeWriteParcelable(dest, rssiScan, flags);
        maybeWriteParcelable(dest, bleScanResult, flags);
        maybeWriteParcelable(dest, proximityReport, flags);
        maybeWriteParcelable(dest, gasSensor, flags);
    }

    /**
     * Writes the array length and then the array, or only -1 when there is no array. The extra
     * length lets readVendorBytes allocate an array of the right size before calling
     * readByteArray, which fills an array the caller supplies.
     */
    private void maybeWriteVendorBytes(Parcel dest) {
        if (vendorSpecificBytes != null) {
            dest.writeInt(vendorSpecificBytes.length);
            dest.writeByteArray(vendorSpecificBytes);
        } else {
            // -1 is the null marker. An empty array writes 0 instead, so it reads back as empty
            // rather than null.
            dest.writeInt(-1);
        }
    }

    /**
     * Writes 1 followed by the object when it is present, otherwise only 0. maybeReadParcelable
     * reads the same flag first.
     */
    private void maybeWriteParcelable(Parcel dest, Parcelable parcelable, int flags) {
        if (parcelable != null) {
            dest.writeInt(1);
            dest.writeParcelable(parcelable, flags);
        } else {
            dest.writeInt(0);
        }
    }

    /**
     * Mirrors maybeWriteVendorBytes. A length of -1 gives null, and any other length allocates
     * that many bytes, including 0 for an empty array. Any other negative length makes the
     * allocation throw NegativeArraySizeException.
     */
    private byte[] readVendorBytes(Parcel in) {
        int len = in.readInt();
        byte[] vendorBytes = null;
        if (len != -1) {
            vendorBytes = new byte[len];
            in.readByteArray(vendorBytes);
        }
        return vendorBytes;
    }

    /**
     * Instances are equal only when their runtime classes are identical and SDKEqualsBuilder finds
     * every compared pair equal. getClass is used rather than instanceof, so the runtime classes
     * must match exactly.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        KontaktTelemetry that = (KontaktTelemetry) o;
        // A field added to this class has to be added here too, as well as to hashCode, both
        // parcel methods, both Builder constructors, the Builder setters and updateWith.
        return SDKEqualsBuilder.start().equals(timestamp, that.timestamp).equals(batteryLevel, that.batteryLevel)
                .equals(uptime, that.uptime).equals(systemLoad, that.systemLoad).equals(sensitivity, that.sensitivity)
                .equals(lastDoubleTap, that.lastDoubleTap).equals(lastThreshold, that.lastThreshold)
                .equals(lightSensor, that.lightSensor).equals(temperature, that.temperature)
                .equals(bleScans, that.bleScans).equals(wifiScans, that.wifiScans).equals(bleDevices, that.bleDevices)
                .equals(error, that.error).equals(lastSingleClick, that.lastSingleClick)
                .equals(singleClickCount, that.singleClickCount).equals(dataLoggerStatus, that.dataLoggerStatus)
                .equals(humidity, that.humidity).equals(bleChannel, that.bleChannel)
                .equals(lastTap, that.lastTap).equals(lastDoubleClick, that.lastDoubleClick)
                .equals(currentMovementId, that.currentMovementId)
                .equals(definedGpioMask, that.definedGpioMask)
                .equals(stateGpioMask, that.stateGpioMask)
                .equals(pirDetectionSeconds, that.pirDetectionSeconds)
                .equals(singleClickCount2, that.singleClickCount2)
                .equals(manufacturerId, that.manufacturerId)
                .equals(airQuality, that.airQuality)
                .equals(roomNumber, that.roomNumber)
                .equals(occupancy, that.occupancy)
                .equals(occupancyDetectionTime, that.occupancyDetectionTime)
                .equals(inCounter, that.inCounter)
                .equals(airPressure, that.airPressure)
                .equals(outCounter, that.outCounter)
                .equals(inOutFrameIndex, that.inOutFrameIndex)
                .equals(lightSensorInLux, that.lightSensorInLux)
                .equals(soapDispenserTelemetry, that.soapDispenserTelemetry)
                .equals(peopleCoordinates, that.peopleCoordinates)
                .equals(rssiScan, that.rssiScan)
                .equals(bleScanResult, that.bleScanResult)
                .equals(proximityReport, that.proximityReport)
                .equals(gasSensor, that.gasSensor)
                .equals(acceleration, that.acceleration)
                .result();
    }

    /**
     * Combines the field values through HashCodeBuilder in a fixed sequence. dataLoggerStatus
     * contributes its ordinal, which works because that field is never null.
     */
    @Override
    public int hashCode() {
        return HashCodeBuilder.init()
                .append(timestamp)
                .append(batteryLevel)
                .append(uptime)
                .append(batteryLevel)
                .append(systemLoad)
                .append(error)
                .append(sensitivity)
                .append(acceleration)
                .append(lastDoubleTap)
                .append(lastThreshold)
                .append(lightSensor)
                .append(temperature)
                .append(bleScans)
                .append(wifiScans)
                .append(bleDevices)
                .append(lastSingleClick)
                .append(singleClickCount)
                .append(dataLoggerStatus.ordinal())
                .append(humidity)
                .append(bleChannel)
                .append(lastTap)
                .append(lastDoubleClick)
                .append(singleClickCount)
                .append(definedGpioMask)
                .append(stateGpioMask)
                .append(airPressure)
                .append(pirDetectionSeconds)
                .append(singleClickCount2)
                .append(manufacturerId)
                .append(airQuality)
                .append(roomNumber)
                .append(occupancy)
                .append(occupancyDetectionTime)
                .append(inCounter)
                .append(outCounter)
                .append(inOutFrameIndex)
                .append(lightSensorInLux)
                .append(soapDispenserTelemetry)
                .append(peopleCoordinates)
                .append(rssiScan)
                .append(bleScanResult)
                .append(proximityReport)
                .append(gasSensor)
                .build();
    }

    @Override
    @NotNull
    public String toString() {
        // Builds a one-line dump of the readings. ArrayUtils renders the GPIO masks as binary
        // strings and the vendor bytes as text. Each nested report is appended only when present,
        // so an absent report leaves no text behind.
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
                ", lastSingleClick=" + lastSingleClick +
                ", lastDoubleClick=" + lastDoubleClick +
                ", lastTap=" + lastTap +
                ", singleClickCount=" + singleClickCount +
                ", singleClickCount2=" + singleClickCount2 +
                ", dataLoggerStatus=" + dataLoggerStatus.name() +
                ", humidity=" + humidity +
                ", bleChannel=" + bleChannel +
                ",  airPressure=" + airPressure +

                ", stateGpioMask: " + ArrayUtils.binaryStringOfByte(stateGpioMask) +
                ", definedGpioMask: " + ArrayUtils.binaryStringOfByte(definedGpioMask) +
                ", pirDetectionSeconds: " + pirDetectionSeconds +

                ", vendorSpecifics: " +
                "manufacturerId: " + manufacturerId +
                ", airQuality: " + airQuality +
                ", roomNumber: " + roomNumber +
                ", occupancy: " + occupancy +
                ", occupancy detection time: " + occupancyDetectionTime +
                ", inCounter: " + inCounter +
                ", outCounter: " + outCounter +
                ", inOutFrameIndex: " + inOutFrameIndex +
                ", lightInLux: " + lightSensorInLux +
                ", vendorBytes: " + ArrayUtils.bytesToString(vendorSpecificBytes) +
                (bleScanResult != null ? (", " + bleScanResult) : "") +
                (gasSensor != null ? (", " + gasSensor) : "") +
                (proximityReport != null ? (", " + proximityReport) : "") +
                (rssiScan != null ? (", " + rssiScan) : "") +
                (soapDispenserTelemetry != null ? (", " + soapDispenserTelemetry) : "") +
                (peopleCoordinates != null ? (", " + peopleCoordinates) : "") +
                '}';
    }

    /**
     * Returns 0 because no field holds a file descriptor that would need the
     * CONTENTS_FILE_DESCRIPTOR flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Specifies when telemetry packet was reported.
     *
     * @return telemetry timestamp.
     */
    public int getTimestamp() {
        // Returns -1 when no timestamp was supplied.
        return timestamp;
    }

    /**
     * Returns percentage of battery charge on the device. If device is supplied by the external power source value is {@code BATTERY_LEVEL_EXTERNAL_POWER_SUPPLIED_VALUE}.
     *
     * @return battery charge level.
     */
    public int getBatteryLevel() {
        // The raw value is returned without mapping. Callers must check for -1 (not reported) and
        // for BATTERY_LEVEL_EXTERNAL_POWER_SUPPLIED_VALUE before treating it as a percentage.
        return batteryLevel;
    }

    /**
     * Returns device uptime.
     *
     * @return device uptime.
     */
    public int getUptime() {
        return uptime;
    }

    /**
     * Returns average system load.
     *
     * @return system load average.
     */
    public int getSystemLoad() {
        return systemLoad;
    }

    /**
     * Returns error type that device encountered.
     *
     * @return error type.
     */
    public TelemetryError getError() {
        // Null when the packet carried no error.
        return error;
    }

    /**
     * Returns current sensitivity.
     *
     * @return sensitivity.
     */
    public int getSensitivity() {
        return sensitivity;
    }

    /**
     * Returns acceleration of X, Y, Z axis.
     *
     * @return acceleration model.
     */
    public Acceleration getAcceleration() {
        // Null when no acceleration was reported.
        return acceleration;
    }

    /**
     * Returns time since last detected double tap.
     *
     * @return time since last double tap.
     */
    public int getLastDoubleTap() {
        // Callers should compare with DOUBLE_TAP_DISABLED_VALUE as well as with -1, because both
        // come back unchanged.
        return lastDoubleTap;
    }

    /**
     * Returns time since last on threshold event.
     *
     * @return time since last on threshold event.
     */
    public int getLastThreshold() {
        // The same applies here with THRESHOLD_DISABLED_VALUE.
        return lastThreshold;
    }

    /**
     * Returns light sensor data.
     *
     * @return light sensor data.
     */
    public int getLightSensor() {
        return lightSensor;
    }

    /**
     * Returns device temperature.
     *
     * @return temperature value.
     */
    public float getTemperature() {
        // Returns -1F when not reported.
        return temperature;
    }

    /**
     * Returns the number of BLE scans.
     *
     * @return the number of BLE scans.
     */
    public int getBleScans() {
        // BLE_SCANS_NOT_SUPPORTED_VALUE is returned as it is, alongside the -1 marker.
        return bleScans;
    }

    /**
     * Returns the number of Wi-Fi scans.
     *
     * @return the number of Wi-Fi scans.
     */
    public int getWifiScans() {
        // WIFI_SCANS_NOT_SUPPORTED_VALUE is returned as it is, alongside the -1 marker.
        return wifiScans;
    }

    /**
     * Returns the number of BLE devices discovered.
     *
     * @return the number of BLE devices discovered.
     */
    public int getBleDevices() {
        // BLE_DEVICES_NOT_SUPPORTED_VALUE is returned as it is, alongside the -1 marker.
        return bleDevices;
    }

    /**
     * Returns time since last detected single click.
     *
     * @return time since last single click.
     */
    public int getLastSingleClick() {
        return lastSingleClick;
    }

    /**
     * Returns the number of single clicks.
     *
     * @return the number of single clicks.
     */
    public int getSingleClickCount() {
        // Returns -1 when no count was supplied. It is kept separate from getSingleClickCount2,
        // and the two are never combined.
        return singleClickCount;
    }

    /**
     * Returns the status of data logger.
     *
     * @return the data logger status.
     */
    public DeviceDataLoggerStatus getDataLoggerStatus() {
        // Never null. Returns UNAVAILABLE when no status was supplied.
        return dataLoggerStatus;
    }

    /**
     * Returns the relative humidity from the humidity sensor.
     *
     * @return relative humidity value.
     */
    public int getHumidity() {
        return humidity;
    }

    /**
     * Returns the BLE channel number.
     *
     * @return channel number.
     */
    public int getBleChannel() {
        return bleChannel;
    }

    /**
     * Returns time since last recorded tap.
     *
     * @return time since last tap.
     */
    public int getLastTap() {
        return lastTap;
    }

    /**
     * Returns time since last recorded double click.
     *
     * @return time since last double click.
     */
    public int getLastDoubleClick() {
        return lastDoubleClick;
    }

    /**
     * Returns current movement ID.
     *
     * @return current movement ID.
     */
    public int getCurrentMovementId() {
        return currentMovementId;
    }

    /**
     * Returns air pressure.
     */

    public float getAirPressure() {return airPressure; }

    /**
     * Returns defined GPIOs mask.
     */
    public byte getDefinedGpioMask() { return definedGpioMask; }

    /**
     * Returns state GPIOs mask.
     */
    public byte getStateGpioMask() { return stateGpioMask; }

    /**
     * Returns -1 when the value was never supplied. This getter and the int getters that follow
     * share that rule.
     */
    public int getPirDetectionSeconds() {
        return pirDetectionSeconds;
    }

    public int getSingleClickCount2() {
        return singleClickCount2;
    }

    public int getAirQuality() {
        return airQuality;
    }

    public int getManufacturerId() {
        return manufacturerId;
    }

    public int getOccupancy() {
        return occupancy;
    }

    public int getOccupancyDetectionTime() {
        return occupancyDetectionTime;
    }

    public int getRoomNumber() {
        return roomNumber;
    }

    public int getInCounter() {
        return inCounter;
    }

    public int getOutCounter() {
        return outCounter;
    }

    public int getInOutFrameIndex() {
        return inOutFrameIndex;
    }

    /**
     * Returns the stored array itself, or null when none was supplied. A caller that modifies the
     * array alters this instance.
     */
    public byte[] getVendorSpecificBytes() {
        return vendorSpecificBytes;
    }

    /**
     * This getter and the other nested-report getters return null when the report was absent.
     */
    public BleScanResult getBleScanResult() {
        return bleScanResult;
    }

    public GasSensor getGasSensor() {
        return gasSensor;
    }

    public int getLightSensorInLux() {
        return lightSensorInLux;
    }

    /**
     * Returns detected coordinates of the people.
     *
     * @return detected coordinates of the people.
     */
    public PeopleCoordinates getPeopleCoordinates() {
        return peopleCoordinates;
    }

    /**
     * Returns proximity report.
     *
     * @return proximity report.
     */
    public ProximityReport getProximityReport() {
        return proximityReport;
    }

    /**
     * Returns result of device's RSSI scan.
     *
     * @return RSSI scan result.
     */
    public RssiScan getRssiScan() {
        return rssiScan;
    }

    /**
     * Creates and returns updated telemetry object.
     *
     * @param baseTelemetry telemetry base object which will be updated.
     * @param newTelemetry  new telemetry values.
     * @return new, updated telemetry object.
     */
    @NotNull
    public static KontaktTelemetry updateWith(@Nullable KontaktTelemetry baseTelemetry, @NotNull KontaktTelemetry newTelemetry) {
        // With no earlier telemetry, the new object is returned as it is: the same instance, not a
        // copy.
        if (baseTelemetry == null) {
            return newTelemetry;
        }

        // Starts from a copy of the base values and offers every field of the new telemetry. Each
        // setter skips -1, -1F, null and, for the logger status, UNAVAILABLE, so only reported
        // values replace old ones. For example, a base batteryLevel of 80 with a new batteryLevel
        // of -1 keeps 80, while a base temperature of 20.0 with a new one of 22.5 becomes 22.5. A
        // merge can therefore never reset a field to not reported.
        return new Builder(baseTelemetry)
                .timestamp(newTelemetry.timestamp)
                .batteryLevel(newTelemetry.batteryLevel)
                .uptime(newTelemetry.uptime)
                .systemLoad(newTelemetry.systemLoad)
                .error(newTelemetry.error)
                .sensitivity(newTelemetry.sensitivity)
                .acceleration(newTelemetry.acceleration)
                .lastDoubleTap(newTelemetry.lastDoubleTap)
                .lastThreshold(newTelemetry.lastThreshold)
                .lightSensor(newTelemetry.lightSensor)
                .temperature(newTelemetry.temperature)
                .bleScans(newTelemetry.bleScans)
                .wifiScans(newTelemetry.wifiScans)
                .bleDevices(newTelemetry.bleDevices)
                .lastSingleClick(newTelemetry.lastSingleClick)
                .singleClickCount(newTelemetry.singleClickCount)
                .singleClickCount2(newTelemetry.singleClickCount2)
                .dataLoggerStatus(newTelemetry.dataLoggerStatus)
                .humidity(newTelemetry.humidity)
                .bleChannel(newTelemetry.bleChannel)
                .lastTap(newTelemetry.lastTap)
                .lastDoubleClick(newTelemetry.lastDoubleClick)
                .currentMovementId(newTelemetry.currentMovementId)
                .airPressure(newTelemetry.airPressure)
                .definedGpioMask(newTelemetry.definedGpioMask)
                .stateGpioMask(newTelemetry.stateGpioMask)
                .pirDetectionSeconds(newTelemetry.pirDetectionSeconds)
                .manufacturerId(newTelemetry.manufacturerId)
                .airQuality(newTelemetry.airQuality)
                .roomNumber(newTelemetry.roomNumber)
                .occupancy(newTelemetry.occupancy)
                .inCounter(newTelemetry.inCounter)
                .outCounter(newTelemetry.outCounter)
                .inOutFrameIndex(newTelemetry.inOutFrameIndex)
                .occupancyDetectionTime(newTelemetry.occupancyDetectionTime)
                .vendorSpecificBytes(newTelemetry.vendorSpecificBytes)
                .soapDispenserTelemetry(newTelemetry.soapDispenserTelemetry)
                .peopleCoordinates(newTelemetry.peopleCoordinates)
                .rssiScan(newTelemetry.rssiScan)
                .bleScanResult(newTelemetry.bleScanResult)
                .proximityReport(newTelemetry.proximityReport)
                .gasSensor(newTelemetry.gasSensor)
                .lightSensorInLux(newTelemetry.lightSensorInLux)
                .build();
    }

    public SoapDispenserTelemetry getSoapDispenserTelemetry() {
        return soapDispenserTelemetry;
    }

    /**
     * Class responsible for creating {@link KontaktTelemetry} instances.
     * Setters ignore "unset" values (-1 or null), so existing values are kept.
     */
    public static class Builder {

        /**
         * The defaults mark every field as not reported: -1 for ints and bytes, -1F for floats,
         * null for references and UNAVAILABLE for the logger status. Calling build with no setter
         * calls yields an object made only of these markers.
         */
        private int timestamp = -1;
        private int batteryLevel = -1;
        private int uptime = -1;
        private int systemLoad = -1;
        private TelemetryError error = null;
        private int sensitivity = -1;
        private Acceleration acceleration = null;
        private int lastDoubleTap = -1;
        private int currentMovementId = -1;
        private int lastThreshold = -1;
        private int lightSensor = -1;
        private int lightSensorInLux = -1;
        private float temperature = -1F;
        private int bleScans = -1;
        private int wifiScans = -1;
        private int bleDevices = -1;
        private int lastSingleClick = -1;
        private int singleClickCount = -1;
        private int lastDoubleClick = -1;
        private DeviceDataLoggerStatus dataLoggerStatus = DeviceDataLoggerStatus.UNAVAILABLE;
        private int humidity = -1;
        private int bleChannel = -1;
        private int lastTap = -1;
        private float airPressure = -1F;
        private byte definedGpioMask = -1;
        private byte stateGpioMask = -1;
        private int pirDetectionSeconds = -1;
        private int singleClickCount2 = -1;
        private int manufacturerId = -1;
        private int airQuality = -1;
        private int roomNumber = -1;
        private int occupancy = -1;
        private int occupancyDetectionTime = -1;
        private int inCounter = -1;
        private int outCounter = -1;
        private int inOutFrameIndex = -1;
        /**
         * Left at the Java default of null, which the parcel code writes as -1.
         */
        private byte[] vendorSpecificBytes;
        private SoapDispenserTelemetry soapDispenserTelemetry = null;
        private PeopleCoordinates peopleCoordinates = null;
        private RssiScan rssiScan = null;
        private BleScanResult bleScanResult = null;
        private ProximityReport proximityReport = null;
        private GasSensor gasSensor = null;

        /**
         * Empty builder in which every field keeps the not-reported default.
         */
        public Builder() {
        }

        /**
         * Seeds the builder with every field of an existing instance, which updateWith then
         * overlays. The vendor array and nested reports are shared with that instance, not cloned.
         */
        public Builder(KontaktTelemetry copyBase) {
            timestamp = copyBase.timestamp;
            batteryLevel = copyBase.batteryLevel;
            uptime = copyBase.uptime;
            systemLoad = copyBase.systemLoad;
            error = copyBase.error;
            sensitivity = copyBase.sensitivity;
            acceleration = copyBase.acceleration;
            lastDoubleTap = copyBase.lastDoubleTap;
            lastThreshold = copyBase.lastThreshold;
            lightSensor = copyBase.lightSensor;
            temperature = copyBase.temperature;
            bleScans = copyBase.bleScans;
            wifiScans = copyBase.wifiScans;
            bleDevices = copyBase.bleDevices;
            lastSingleClick = copyBase.lastSingleClick;
            singleClickCount = copyBase.singleClickCount;
            singleClickCount2 = copyBase.singleClickCount2;
            dataLoggerStatus = copyBase.dataLoggerStatus;
            humidity = copyBase.humidity;
            bleChannel = copyBase.bleChannel;
            lastTap = copyBase.lastTap;
            lastDoubleClick = copyBase.lastDoubleClick;
            currentMovementId = copyBase.currentMovementId;
            airPressure = copyBase.airPressure;
            definedGpioMask = copyBase.definedGpioMask;
            stateGpioMask = copyBase.stateGpioMask;
            pirDetectionSeconds = copyBase.pirDetectionSeconds;
            manufacturerId = copyBase.manufacturerId;
            airQuality = copyBase.airQuality;
            roomNumber = copyBase.roomNumber;
            occupancy = copyBase.occupancy;
            inCounter = copyBase.inCounter;
            outCounter = copyBase.outCounter;
            inOutFrameIndex = copyBase.inOutFrameIndex;
            occupancyDetectionTime = copyBase.occupancyDetectionTime;
            vendorSpecificBytes = copyBase.vendorSpecificBytes;
            soapDispenserTelemetry = copyBase.soapDispenserTelemetry;
            peopleCoordinates = copyBase.peopleCoordinates;
            rssiScan = copyBase.rssiScan;
            bleScanResult = copyBase.bleScanResult;
            proximityReport = copyBase.proximityReport;
            gasSensor = copyBase.gasSensor;
            lightSensorInLux = copyBase.lightSensorInLux;
        }

        /**
         * Specifies when telemetry packet was reported.
         */
        public Builder timestamp(int timestamp) {
            // Like every setter here, this skips the not-reported marker so an earlier value
            // survives. A setter cannot clear a field back to -1.
            if (timestamp != -1) {
                this.timestamp = timestamp;
            }
            return this;
        }

        public Builder lastTap(int lastTap) {
            // A value of 0 is stored, because only -1 is treated as missing.
            if (lastTap != -1) {
                this.lastTap = lastTap;
            }
            return this;
        }

        public Builder vendorSpecificBytes(byte[] vendorSpecificBytes) {
            // Null is skipped. A non-null array, even an empty one, is stored by reference.
            if (vendorSpecificBytes != null) {
                this.vendorSpecificBytes = vendorSpecificBytes;
            }
            return this;
        }

        /**
         * Specifies battery level in percentage. {@link #BATTERY_LEVEL_EXTERNAL_POWER_SUPPLIED_VALUE} means the device is supplied by the external power source.
         */
        public Builder batteryLevel(int batteryLevel) {
            // -1 is skipped, but BATTERY_LEVEL_EXTERNAL_POWER_SUPPLIED_VALUE is stored like any
            // other number.
            if (batteryLevel != -1) {
                this.batteryLevel = batteryLevel;
            }
            return this;
        }

        /**
         * Specifies device uptime.
         */
        public Builder uptime(int uptime) {
            if (uptime != -1) {
                this.uptime = uptime;
            }
            return this;
        }

        /**
         * Specifies average system load.
         */
        public Builder systemLoad(int systemLoad) {
            if (systemLoad != -1) {
                this.systemLoad = systemLoad;
            }
            return this;
        }

        /**
         * Specifies error type that device encountered.
         */
        public Builder error(TelemetryError error) {
            // Null is skipped, so a merge cannot clear an error that was reported earlier.
            if (error != null) {
                this.error = error;
            }
            return this;
        }

        /**
         * Specifies current sensitivity.
         */
        public Builder sensitivity(int sensitivity) {
            if (sensitivity != -1) {
                this.sensitivity = sensitivity;
            }
            return this;
        }

        /**
         * Specifies acceleration of X, Y, Z axis.
         */
        public Builder acceleration(Acceleration acceleration) {
            // Null is skipped. A reported acceleration is kept by reference.
            if (acceleration != null) {
                this.acceleration = acceleration;
            }
            return this;
        }

        /**
         * Specifies time since last detected double tap.
         */
        public Builder lastDoubleTap(int lastDoubleTap) {
            if (lastDoubleTap != -1) {
                this.lastDoubleTap = lastDoubleTap;
            }
            return this;
        }

        /**
         * Specifies time since last on threshold event.
         */
        public Builder lastThreshold(int lastThreshold) {
            if (lastThreshold != -1) {
                this.lastThreshold = lastThreshold;
            }
            return this;
        }

        /**
         * Specifies light sensor data.
         */
        public Builder lightSensor(int lightSensor) {
            if (lightSensor != -1) {
                this.lightSensor = lightSensor;
            }
            return this;
        }

        /**
         * Specifies device temperature.
         */
        public Builder temperature(float temperature) {
            // Float.compare treats only an exact -1F as missing. NaN, -0.0F and -1.5F all compare
            // unequal to -1F, so they are stored.
            if (Float.compare(temperature, -1F) != 0) {
                this.temperature = temperature;
            }
            return this;
        }

        /**
         * Specifies the number of BLE scans.
         */
        public Builder bleScans(int bleScans) {
            if (bleScans != -1) {
                this.bleScans = bleScans;
            }
            return this;
        }

        /**
         * Specifies the number of Wi-Fi scans.
         */
        public Builder wifiScans(int wifiScans) {
            if (wifiScans != -1) {
                this.wifiScans = wifiScans;
            }
            return this;
        }

        /**
         * Specifies the number of BLE devices discovered.
         */
        public Builder bleDevices(int bleDevices) {
            if (bleDevices != -1) {
                this.bleDevices = bleDevices;
            }
            return this;
        }

        /**
         * Specifies time since last detected single click.
         */
        public Builder lastSingleClick(int lastSingleClick) {
            if (lastSingleClick != -1) {
                this.lastSingleClick = lastSingleClick;
            }
            return this;
        }

        /**
         * Specifies the number of single clicks.
         */
        public Builder singleClickCount(int singleClickCount) {
            // -1 is skipped. Values at or above any reserved limit are stored unchanged.
            if (singleClickCount != -1) {
                this.singleClickCount = singleClickCount;
            }
            return this;
        }

        /**
         * Specifies time since last recorded double click.
         */
        public Builder lastDoubleClick(int lastDoubleClick) {
            if (lastDoubleClick != -1) {
                this.lastDoubleClick = lastDoubleClick;
            }
            return this;
        }

        /**
         * Specifies the status of data logger. {@code UNAVAILABLE} is ignored.
         */
        public Builder dataLoggerStatus(DeviceDataLoggerStatus dataLoggerStatus) {
            // Both null and UNAVAILABLE are skipped. Once another status is stored, it can only be
            // replaced by a different real status, never returned to UNAVAILABLE.
            if (dataLoggerStatus != null && dataLoggerStatus != DeviceDataLoggerStatus.UNAVAILABLE) {
                this.dataLoggerStatus = dataLoggerStatus;
            }
            return this;
        }

        /**
         * Specifies the relative humidity from the humidity sensor.
         */
        public Builder humidity(int humidity) {
            if (humidity != -1) {
                this.humidity = humidity;
            }
            return this;
        }

        /**
         * Specifies the BLE channel number.
         */
        public Builder bleChannel(int bleChannel) {
            if (bleChannel != -1) {
                this.bleChannel = bleChannel;
            }
            return this;
        }


        public Builder currentMovementId(int currentMovementId) {
            // -1 is skipped. The value takes part in parcelling, equals and updateWith like the
            // other ints.
            if (currentMovementId != -1) {
                this.currentMovementId = currentMovementId;
            }
            return this;
        }


        /**
         * Specifies mask of GPIOs which are defined in telemetry packet.
         */
        public Builder definedGpioMask(byte definedGpioMask) {
            // The test is on the signed byte, where -1 is the pattern with all eight bits set.
            // That pattern is skipped, and any other mask, including 0, is stored.
            if (definedGpioMask != -1) {
                this.definedGpioMask = definedGpioMask;
            }
            return this;
        }


        /**
         * Specifies mask of GPIO states.
         */
        public Builder stateGpioMask(byte stateGpioMask) {
            // Same rule as definedGpioMask: only the all-bits-set byte is skipped.
            if (stateGpioMask != -1) {
                this.stateGpioMask = stateGpioMask;
            }
            return this;
        }


        public Builder airPressure(float pressure) {
            // Uses the same exact -1F test as temperature.
            if (Float.compare(pressure, -1F) != 0) {
                this.airPressure = pressure;
            }
            return this;
        }

        public Builder pirDetectionSeconds(int pirDetectionSeconds) {
            if (pirDetectionSeconds != -1) {
                this.pirDetectionSeconds = pirDetectionSeconds;
            }
            return this;
        }


        public Builder singleClickCount2(int singleClickCount2) {
            if (singleClickCount2 != -1) {
                this.singleClickCount2 = singleClickCount2;
            }
            return this;
        }


        public Builder manufacturerId(int manufacturerId) {
            // -1 is skipped. Every other number, including 0, replaces the current value.
            if (manufacturerId != -1) {
                this.manufacturerId = manufacturerId;
            }
            return this;
        }

        public Builder airQuality(int airQuality) {
            if (airQuality != -1) {
                this.airQuality = airQuality;
            }
            return this;
        }

        public Builder roomNumber(int roomNumber) {
            if (roomNumber != -1) {
                this.roomNumber = roomNumber;
            }
            return this;
        }

        public Builder occupancy(int occupancy) {
            if (occupancy != -1) {
                this.occupancy = occupancy;
            }
            return this;
        }

        public Builder occupancyDetectionTime(int occupancyDetectionTime) {
            if (occupancyDetectionTime != -1) {
                this.occupancyDetectionTime = occupancyDetectionTime;
            }
            return this;
        }

        public Builder inCounter(int inCounter) {
            if (inCounter != -1) {
                this.inCounter = inCounter;
            }
            return this;
        }

        public Builder outCounter(int outCounter) {
            if (outCounter != -1) {
                this.outCounter = outCounter;
            }
            return this;
        }

        public Builder inOutFrameIndex(int inOutFrameIndex) {
            if (inOutFrameIndex != -1) {
                this.inOutFrameIndex = inOutFrameIndex;
            }
            return this;
        }

        public Builder lightSensorInLux(int lightSensorInLux) {
            // -1 is skipped. This value is independent of lightSensor, and neither is derived from
            // the other.
            if (lightSensorInLux != -1) {
                this.lightSensorInLux = lightSensorInLux;
            }
            return this;
        }

        public Builder soapDispenserTelemetry(SoapDispenserTelemetry soapDispenserTelemetry) {
            // Null is skipped. Nested reports are kept by reference.
            if (soapDispenserTelemetry != null) {
                this.soapDispenserTelemetry = soapDispenserTelemetry;
            }
            return this;
        }

        /**
         * Specifies detected coordinates of the people.
         */
        public Builder peopleCoordinates(PeopleCoordinates peopleCoordinates) {
            if (peopleCoordinates != null) {
                this.peopleCoordinates = peopleCoordinates;
            }
            return this;
        }

        /**
         * Specifies result of device's RSSI scan.
         */
        public Builder rssiScan(RssiScan rssiScan) {
            if (rssiScan != null) {
                this.rssiScan = rssiScan;
            }
            return this;
        }

        public Builder bleScanResult(BleScanResult bleScanResult) {
            if (bleScanResult != null) {
                this.bleScanResult = bleScanResult;
            }
            return this;
        }

        public Builder proximityReport(ProximityReport proximityReport) {
            if (proximityReport != null) {
                this.proximityReport = proximityReport;
            }
            return this;
        }

        public Builder gasSensor(GasSensor gasSensor) {
            if (gasSensor != null) {
                this.gasSensor = gasSensor;
            }
            return this;
        }

        /**
         * Returns new {@link KontaktTelemetry} instance.
         */
        public KontaktTelemetry build() {
            // Does no validation and leaves the builder usable. Each build call yields a new
            // instance that shares the builder's current array and nested references.
            return new KontaktTelemetry(this);
        }
    }

    /**
     * Required by the Android Parcelable contract. createFromParcel hands the parcel to the
     * private constructor, which reads in writeToParcel's order.
     */
    public static final Creator<KontaktTelemetry> CREATOR = new Creator<KontaktTelemetry>() {
        @Override
        public KontaktTelemetry createFromParcel(Parcel source) {
            return new KontaktTelemetry(source);
        }

        @Override
        public KontaktTelemetry[] newArray(int size) {
            // Returns an array of the requested size whose elements are all null, as the contract
            // expects.
            return new KontaktTelemetry[size];
        }
    };
}
