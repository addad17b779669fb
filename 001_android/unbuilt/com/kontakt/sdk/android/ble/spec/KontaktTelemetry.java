/*
 * Holds one set of device telemetry readings as an immutable value that can be passed between
 * Android components as a Parcelable. Callers fill a Builder, whose fields start at -1 or null,
 * and build() copies every field into the final fields of the private constructor. writeToParcel
 * writes the fields in a fixed order and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order, so any new field must go at the same position in both. The byte
 * array and the six nested report objects that come last are written with a length or a presence
 * flag first, so null survives the round trip; equals, hashCode and toString are built from the
 * same fields.
 */
package com.kontakt.sdk.android.ble.spec;

import android.os.Parcel;
import android.os.Parcelable;

import com.kontakt.sdk.android.common.util.ArrayUtils;
import com.kontakt.sdk.android.common.util.HashCodeBuilder;
import com.kontakt.sdk.android.common.util.SDKEqualsBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Instances cannot change after construction: every field is final and is assigned only in the two
 * private constructors, one from a Builder and one from a Parcel.
 */
public class KontaktTelemetry implements Parcelable {

    /**
     * Reserved all-ones values: 0xFF is 255, the largest value of one unsigned byte, and 0xFFFF is
     * 65535, the largest value of two bytes. This class never compares readings against them; it
     * stores whatever value it is given.
     */
    public static final int BATTERY_LEVEL_EXTERNAL_POWER_SUPPLIED_VALUE = 0xFF;
    public static final int DOUBLE_TAP_DISABLED_VALUE = 0xFFFF;
    public static final int THRESHOLD_DISABLED_VALUE = 0xFFFF;
    public static final int LOAD_AVERAGE_NOT_SUPPORTED_VALUE = 0xFF;
    public static final int BLE_SCANS_NOT_SUPPORTED_VALUE = 0xFF;
    public static final int WIFI_SCANS_NOT_SUPPORTED_VALUE = 0xFF;
    public static final int BLE_DEVICES_NOT_SUPPORTED_VALUE = 0xFFFF;


    /**
     * Android finds this static field by name to rebuild instances from a Parcel. createFromParcel
     * hands the Parcel to the private reading constructor, and newArray supplies typed arrays of
     * the requested size.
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

    /**
     * Numeric fields hold -1 when the Builder never set them, because that is the Builder's
     * default for each of them.
     */
    private final int timestamp;
    private final int batteryLevel;
    private final int uptime;
    private final int systemLoad;
    /**
     * Null when no error was given; it is written to a Parcel as -1 and read back as null.
     */
    private final TelemetryError error;
    private final int sensitivity;
    /**
     * May be null; it is written with writeParcelable directly, without the 1/0 presence flag used
     * for the six objects at the end.
     */
    private final Acceleration acceleration;
    private final int lastDoubleTap;
    private final int lastThreshold;
    private final int lightSensor;
    private final float temperature;
    private final int bleScans;
    private final int wifiScans;
    private final int bleDevices;
    private final int lastSingleClick;
    private final int singleClickCount;
    private final int lastDoubleClick;
    /**
     * Never null for instances built through Builder, because its setter ignores null and the
     * default is UNAVAILABLE. writeToParcel, hashCode and toString all call methods on this field
     * without a null check.
     */
    private final DeviceDataLoggerStatus dataLoggerStatus;
    private final int humidity;
    private final int bleChannel;
    private final int lastTap;
    private final int currentMovementId;
    private final float airPressure;
    /**
     * A single signed byte each, so a mask with all eight bits set is stored as -1; toString
     * prints both masks as binary text.
     */
    private final byte stateGpioMask;
    private final byte definedGpioMask;
    private final int pirDetectionSeconds;
    private final int singleClickCount2;
    private final int manufacturerId;
    private final int airQuality;
    private final int roomNumber;
    private final int occupancy;
    private final int inCounter;
    private final int outCounter;
    private final int inOutFrameIndex;
    /**
     * Null and empty are kept apart: null is written to a Parcel as length -1, while an empty
     * array is written as length 0 and read back as an empty array.
     */
    private final byte[] vendorSpecificBytes;
    /**
     * The six report objects below are null when absent. Each is written with a 1/0 flag in front,
     * so any combination of present and missing objects can be parcelled.
     */
    private final BleScanResult bleScanResult;
    private final GasSensor gasSensor;
    private final int lightSensorInLux;
    private final ProximityReport proximityReport;
    private final RssiScan rssiScan;
    private final SoapDispenserTelemetry soapDispenserTelemetry;
    private final PeopleCoordinates peopleCoordinates;
    private final int occupancyDetectionTime;



    /**
     * Copies each Builder field as is, with no validation. The vendor byte array and the nested
     * objects are assigned by reference, so changing the array passed to the Builder later also
     * changes what this instance holds.
     */
    private KontaktTelemetry(final Builder builder) {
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
        this.lastSingleClick = builder.lastSingleClick;
        this.singleClickCount = builder.singleClickCount;
        this.singleClickCount2 = builder.singleClickCount2;
        this.dataLoggerStatus = builder.dataLoggerStatus;
        this.humidity = builder.humidity;
        this.bleChannel = builder.bleChannel;
        this.lastTap = builder.lastTap;
        this.lastDoubleClick = builder.lastDoubleClick;
        this.currentMovementId = builder.currentMovementId;
        this.airPressure = builder.airPressure;
        this.definedGpioMask = builder.definedGpioMask;
        this.stateGpioMask = builder.stateGpioMask;
        this.pirDetectionSeconds = builder.pirDetectionSeconds;
        this.manufacturerId = builder.manufacturerId;
        this.airQuality = builder.airQuality;
        this.roomNumber = builder.roomNumber;
        this.occupancy = builder.occupancy;
        this.inCounter = builder.inCounter;
        this.outCounter = builder.outCounter;
        this.inOutFrameIndex = builder.inOutFrameIndex;
        this.occupancyDetectionTime = builder.occupancyDetectionTime;
        this.vendorSpecificBytes = builder.vendorSpecificBytes;
        this.soapDispenserTelemetry = builder.soapDispenserTelemetry;
        this.peopleCoordinates = builder.peopleCoordinates;
        this.rssiScan = builder.rssiScan;
        this.bleScanResult = builder.bleScanResult;
        this.proximityReport = builder.proximityReport;
        this.gasSensor = builder.gasSensor;
        this.lightSensorInLux = builder.lightSensorInLux;
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them. Reading a single value out of
     * turn would shift every later read onto the wrong bytes, giving wrong values or a failure in
     * the enum or parcelable reads.
     */
    private KontaktTelemetry(Parcel in) {
        this.timestamp = in.readInt();
        this.batteryLevel = in.readInt();
        this.uptime = in.readInt();
        this.systemLoad = in.readInt();

        // The error is sent as its ordinal, or -1 for null. For example, ordinal 2 reads back as
        // TelemetryError.values()[2]. This works only while the enum has the same constant order
        // on both the writing and the reading side.
        final int tmpError = in.readInt();
        this.error = tmpError == -1 ? null : TelemetryError.values()[tmpError];

        this.sensitivity = in.readInt();
        this.acceleration = in.readParcelable(Acceleration.class.getClassLoader());
        this.lastDoubleTap = in.readInt();
        this.lastThreshold = in.readInt();
        this.lightSensor = in.readInt();
        this.temperature = in.readFloat();
        this.bleScans = in.readInt();
        this.wifiScans = in.readInt();
        this.bleDevices = in.readInt();
        this.lastSingleClick = in.readInt();
        this.singleClickCount = in.readInt();
        // The status travels by name instead of by ordinal. Enum.valueOf throws
        // IllegalArgumentException if the name has no matching constant.
        this.dataLoggerStatus = DeviceDataLoggerStatus.valueOf(in.readString());
        this.humidity = in.readInt();
        this.bleChannel = in.readInt();
        this.lastTap = in.readInt();
        this.lastDoubleClick = in.readInt();
        this.currentMovementId = in.readInt();
        // Read in the same order they are written, definedGpioMask before stateGpioMask, which
        // differs from the order the fields are declared in.
        this.definedGpioMask = in.readByte();
        this.stateGpioMask = in.readByte();
        this.airPressure = in.readFloat();
        this.pirDetectionSeconds = in.readInt();
        this.singleClickCount2 = in.readInt();
        this.manufacturerId = in.readInt();
        this.airQuality = in.readInt();
        this.roomNumber = in.readInt();
        this.occupancy = in.readInt();
        this.occupancyDetectionTime = in.readInt();
        this.inCounter = in.readInt();
        this.outCounter = in.readInt();
        this.inOutFrameIndex = in.readInt();
        // The vendor bytes sit between inOutFrameIndex and lightSensorInLux, and their length
        // prefix decides how much is read; see readVendorBytes.
        this.vendorSpecificBytes = readVendorBytes(in);
        this.lightSensorInLux = in.readInt();
        // The six optional objects are read in the order soap dispenser, people coordinates, RSSI
        // scan, BLE scan result, proximity report, gas sensor, matching maybeWriteParcelable calls
        // in writeToParcel.
        this.soapDispenserTelemetry = maybeReadParcelable(in, SoapDispenserTelemetry.class.getClassLoader());
        this.peopleCoordinates = maybeReadParcelable(in, PeopleCoordinates.class.getClassLoader());
        this.rssiScan = maybeReadParcelable(in, RssiScan.class.getClassLoader());
        this.bleScanResult = maybeReadParcelable(in, BleScanResult.class.getClassLoader());
        this.proximityReport = maybeReadParcelable(in, ProximityReport.class.getClassLoader());
        this.gasSensor = maybeReadParcelable(in, GasSensor.class.getClassLoader());
    }

    /**
     * Reads the flag written by maybeWriteParcelable: 1 means a parcelable follows and is read
     * with the given class loader, and any other value returns null without consuming more data.
     * The cast to T is unchecked, so a mismatched type only fails, with ClassCastException, where
     * the result is assigned to a typed field.
     */
    @SuppressWarnings("unchecked")
    private <T extends Parcelable> T maybeReadParcelable(Parcel in, ClassLoader classLoader) {
        final boolean saved = in.readInt() == 1;
        return saved ? (T) in.readParcelable(classLoader) : null;
    }

    /**
     * Returns 0, meaning the parcelled data contains no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every write here has a matching read at the same position in the Parcel constructor; keep
     * the two lists in step when adding, removing or reordering fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.timestamp);
        dest.writeInt(this.batteryLevel);
        dest.writeInt(this.uptime);
        dest.writeInt(this.systemLoad);
        // null becomes -1 so the reader can tell it apart from ordinal 0.
        dest.writeInt(this.error == null ? -1 : this.error.ordinal());
        dest.writeInt(this.sensitivity);
        // Written without a presence flag; the matching read in the Parcel constructor is a plain
        // readParcelable at this same position.
        dest.writeParcelable(this.acceleration, flags);
        dest.writeInt(this.lastDoubleTap);
        dest.writeInt(this.lastThreshold);
        dest.writeInt(this.lightSensor);
        dest.writeFloat(this.temperature);
        dest.writeInt(this.bleScans);
        dest.writeInt(this.wifiScans);
        dest.writeInt(this.bleDevices);
        dest.writeInt(this.lastSingleClick);
        dest.writeInt(this.singleClickCount);
        // name() needs a non-null status; Builder guarantees this by ignoring null in its
        // dataLoggerStatus setter.
        dest.writeString(this.dataLoggerStatus.name());
        dest.writeInt(this.humidity);
        dest.writeInt(this.bleChannel);
        dest.writeInt(this.lastTap);
        dest.writeInt(this.lastDoubleClick);
        dest.writeInt(this.currentMovementId);
        dest.writeByte(this.definedGpioMask);
        dest.writeByte(this.stateGpioMask);
        dest.writeFloat(this.airPressure);
        dest.writeInt(this.pirDetectionSeconds);
        dest.writeInt(this.singleClickCount2);
        dest.writeInt(this.manufacturerId);
        dest.writeInt(this.airQuality);
        dest.writeInt(this.roomNumber);
        dest.writeInt(this.occupancy);
        dest.writeInt(this.occupancyDetectionTime);
        dest.writeInt(this.inCounter);
        dest.writeInt(this.outCounter);
        dest.writeInt(this.inOutFrameIndex);
        // Writes a length prefix before the bytes. For example, {0x01, 0x02} is written as 2
        // followed by the array, while null is written as -1 alone.
        maybeWriteVendorBytes(dest);
        dest.writeInt(this.lightSensorInLux);
        // Each call writes 1 plus the object, or 0 alone. With only rssiScan missing, the sequence
        // is 1, soap, 1, people, 0, 1, scan result, 1, proximity, 1, gas; readers go through the
        // same flags in the same order.
        maybeWriteParcelable(dest, this.soapDispenserTelemetry, flags);
        maybeWriteParcelable(dest, this.peopleCoordinates, flags);
        maybeWriteParcelable(dest, this.rssiScan, flags);
        maybeWriteParcelable(dest, this.bleScanResult, flags);
        maybeWriteParcelable(dest, this.proximityReport, flags);
        maybeWriteParcelable(dest, this.gasSensor, flags);
    }

    /**
     * The length written here is read back first by readVendorBytes, which sizes its array from it
     * before readByteArray fills that array.
     */
    private void maybeWriteVendorBytes(Parcel dest) {
        if(vendorSpecificBytes != null) {
            dest.writeInt(vendorSpecificBytes.length);
            dest.writeByteArray(vendorSpecificBytes);
        } else {
            dest.writeInt(-1);
        }
    }

    /**
     * The 1/0 flag lets maybeReadParcelable decide whether to read an object or return null.
     */
    private void maybeWriteParcelable(Parcel dest, Parcelable parcelable, int flags) {
        if(parcelable != null) {
            dest.writeInt(1);
            dest.writeParcelable(parcelable, flags);
        } else {
            dest.writeInt(0);
        }
    }

    /**
     * Reads the length written by maybeWriteVendorBytes. A length of -1 gives null, 0 gives an
     * empty array, and any other length gives an array of that size filled by readByteArray. Any
     * other negative length makes new byte[len] throw NegativeArraySizeException.
     */
    private byte[] readVendorBytes(Parcel in) {
        byte[] vendorBytes = null;

        final int len = in.readInt();

        if(len != -1) {
            vendorBytes = new byte[len];
            in.readByteArray(vendorBytes);
        }

        return vendorBytes;
    }

    /**
     * Compares the two objects field by field through SDKEqualsBuilder. vendorSpecificBytes is not
     * part of the comparison, so two readings that differ only in vendor bytes are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass instead of instanceof, so an instance of a subclass is never equal to a
        // plain KontaktTelemetry.
        if (o == null || getClass() != o.getClass()) return false;

        KontaktTelemetry that = (KontaktTelemetry) o;
        // Each equals call in the chain compares one field pair, primitives and the nullable enum
        // and nested objects alike; result() gives the combined outcome.
        return SDKEqualsBuilder.start()
                .equals(timestamp, that.timestamp)
                .equals(batteryLevel, that.batteryLevel)
                .equals(uptime, that.uptime)
                .equals(systemLoad, that.systemLoad)
                .equals(sensitivity, that.sensitivity)
                .equals(lastDoubleTap, that.lastDoubleTap)
                .equals(lastThreshold, that.lastThreshold)
                .equals(lightSensor, that.lightSensor)
                .equals(temperature, that.temperature)
                .equals(bleScans, that.bleScans)
                .equals(wifiScans, that.wifiScans)
                .equals(bleDevices, that.bleDevices)
                .equals(error, that.error)
                .equals(lastSingleClick, that.lastSingleClick)
                .equals(singleClickCount, that.singleClickCount)
                .equals(dataLoggerStatus, that.dataLoggerStatus)
                .equals(humidity, that.humidity)
                .equals(bleChannel, that.bleChannel)
                .equals(lastTap, that.lastTap)
                .equals(lastDoubleClick, that.lastDoubleClick)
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
     * Combines fields through HashCodeBuilder in a fixed order, with dataLoggerStatus added as its
     * ordinal. Every value added here is also compared in equals, so leaving a field out of the
     * hash only makes collisions more likely.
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

    /**
     * Builds a single-line description of the reading. Both GPIO masks are printed as binary text,
     * and the vendor bytes go through ArrayUtils.bytesToString. The optional report objects are
     * appended only when non-null, so absent ones leave no text.
     */
    @NotNull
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
                (bleScanResult != null ? ", " + bleScanResult : "") +
                (gasSensor != null ? ", " + gasSensor: "") +
                (proximityReport != null ? ", " + proximityReport : "") +
                (rssiScan != null ? ", " + rssiScan : "") +
                (soapDispenserTelemetry != null ? ", " + soapDispenserTelemetry : "") +
                (peopleCoordinates != null ? ", " + peopleCoordinates : "") +
                '}';
    }

    /**
     * Getters return stored values without conversion; a numeric getter returns -1 when the
     * Builder never set its field.
     */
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

    /**
     * Returns null when no error was set, or when -1 was read from a Parcel.
     */
    public TelemetryError getError() {
        return error;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    /**
     * May return null, since Builder's default for acceleration is null.
     */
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

    public float getTemperature() {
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

    public int getLastSingleClick() {
        return lastSingleClick;
    }

    public int getSingleClickCount() {
        return singleClickCount;
    }

    /**
     * Never returns null for instances created by Builder; the default is UNAVAILABLE.
     */
    public DeviceDataLoggerStatus getDataLoggerStatus() {
        return dataLoggerStatus;
    }

    public int getHumidity() {
        return humidity;
    }

    public int getBleChannel() {
        return bleChannel;
    }

    public int getLastTap() {
        return lastTap;
    }

    public int getLastDoubleClick() {
        return lastDoubleClick;
    }

    public int getCurrentMovementId() {
        return currentMovementId;
    }

    public float getAirPressure() {
        return airPressure;
    }

    /**
     * The byte is signed: a mask of 0b10000001 comes back as -127, so use value & 0xFF to get 129.
     */
    public byte getDefinedGpioMask() {
        return definedGpioMask;
    }

    public byte getStateGpioMask() {
        return stateGpioMask;
    }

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
     * Returns the same array the Builder received, not a copy; writing into it changes this
     * instance's data.
     */
    public byte[] getVendorSpecificBytes() {
        return vendorSpecificBytes;
    }

    /**
     * Returns null when no BLE scan result was set; the other nested-report getters behave the
     * same way.
     */
    public BleScanResult getBleScanResult() { return bleScanResult; }

    public GasSensor getGasSensor() { return gasSensor; }

    public int getLightSensorInLux() {
        return lightSensorInLux;
    }

    public PeopleCoordinates getPeopleCoordinates() {
        return peopleCoordinates;
    }

    public ProximityReport getProximityReport() {
        return proximityReport;
    }

    public RssiScan getRssiScan() {
        return rssiScan;
    }

    public SoapDispenserTelemetry getSoapDispenserTelemetry() {
        return soapDispenserTelemetry;
    }

    /**
     * Fluent builder: each setter stores its value and returns this so calls can be chained.
     * Setters do no range checks, so sentinel values such as 0xFFFF pass through unchanged.
     * build() can be called more than once; each result shares the same vendor array and nested
     * objects.
     */
    public static class Builder {
        /**
         * -1 is the unset default for every numeric field, so a reading that was never provided
         * comes out as -1.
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
        /**
         * Float fields use -1 as well, stored as -1.0f.
         */
        private float temperature = -1;
        private int bleScans = -1;
        private int wifiScans = -1;
        private int bleDevices = -1;
        private int lastSingleClick = -1;
        private int singleClickCount = -1;
        private int lastDoubleClick = -1;
        /**
         * Starts at UNAVAILABLE instead of null, which keeps the status non-null for parcelling,
         * hashing and toString.
         */
        private DeviceDataLoggerStatus dataLoggerStatus = DeviceDataLoggerStatus.UNAVAILABLE;
        private int humidity = -1;
        private int bleChannel = -1;
        private int lastTap = -1;
        private float airPressure = -1;
        /**
         * A byte of -1 has all eight bits set, so an unset mask reads as 0xFF.
         */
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
         * Left null by default, which is parcelled as length -1 and read back as null.
         */
        private byte[] vendorSpecificBytes;

        /**
         * Null means the report is absent; each is parcelled behind a 0 flag.
         */
        private SoapDispenserTelemetry soapDispenserTelemetry = null;
        private PeopleCoordinates peopleCoordinates = null;
        private RssiScan rssiScan = null;
        private BleScanResult bleScanResult = null;
        private ProximityReport proximityReport = null;
        private GasSensor gasSensor = null;

        public Builder lastTap(int lastTap) {
            this.lastTap = lastTap;
            return this;
        }

        /**
         * Keeps the caller's array itself, so later changes to it show up in built instances.
         */
        public Builder vendorSpecificBytes(byte[] vendorSpecificBytes) {
            this.vendorSpecificBytes = vendorSpecificBytes;
            return this;
        }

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

        public Builder temperature(float temperature) {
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

        public Builder lastSingleClick(int lastSingleClick) {
            this.lastSingleClick = lastSingleClick;
            return this;
        }

        public Builder singleClickCount(int singleClickCount) {
            this.singleClickCount = singleClickCount;
            return this;
        }

        public Builder lastDoubleClick(int lastDoubleClick) {
            this.lastDoubleClick = lastDoubleClick;
            return this;
        }

        /**
         * A null argument is ignored and the current status stays, so the built object never holds
         * a null status.
         */
        public Builder dataLoggerStatus(DeviceDataLoggerStatus dataLoggerStatus) {
            if (dataLoggerStatus != null) {
                this.dataLoggerStatus = dataLoggerStatus;
            }
            return this;
        }

        public Builder humidity(int humidity) {
            this.humidity = humidity;
            return this;
        }

        public Builder bleChannel(int bleChannel) {
            this.bleChannel = bleChannel;
            return this;
        }

        public Builder currentMovementId(int currentMovementId) {
            this.currentMovementId = currentMovementId;
            return this;
        }

        public Builder definedGpioMask(byte definedGpioMask) {
            this.definedGpioMask = definedGpioMask;
            return this;
        }

        public Builder stateGpioMask(byte stateGpioMask) {
            this.stateGpioMask = stateGpioMask;
            return this;
        }

        public Builder airPressure(float pressure) {
            this.airPressure = pressure;
            return this;
        }

        public Builder pirDetectionSeconds(int pirDetectionSeconds) {
            this.pirDetectionSeconds = pirDetectionSeconds;
            return this;
        }

        public Builder singleClickCount2(int singleClickCount2) {
            this.singleClickCount2 = singleClickCount2;
            return this;
        }

        public Builder manufacturerId(int manufacturerId) {
            this.manufacturerId = manufacturerId;
            return this;
        }

        public Builder airQuality(int airQuality) {
            this.airQuality = airQuality;
            return this;
        }

        public Builder roomNumber(int roomNumber) {
            this.roomNumber = roomNumber;
            return this;
        }

        public Builder occupancy(int occupancy) {
            this.occupancy = occupancy;
            return this;
        }

        public Builder occupancyDetectionTime(int occupancyDetectionTime) {
            this.occupancyDetectionTime = occupancyDetectionTime;
            return this;
        }

        public Builder inCounter(int inCounter) {
            this.inCounter = inCounter;
            return this;
        }

        public Builder outCounter(int outCounter) {
            this.outCounter = outCounter;
            return this;
        }

        public Builder inOutFrameIndex(int inOutFrameIndex) {
            this.inOutFrameIndex = inOutFrameIndex;
            return this;
        }

        public Builder lightSensorInLux(int lightSensorInLux) {
            this.lightSensorInLux = lightSensorInLux;
            return this;
        }

        public Builder soapDispenserTelemetry(SoapDispenserTelemetry soapDispenserTelemetry) {
            this.soapDispenserTelemetry = soapDispenserTelemetry;
            return this;
        }

        public Builder peopleCoordinates(PeopleCoordinates peopleCoordinates) {
            this.peopleCoordinates = peopleCoordinates;
            return this;
        }

        public Builder rssiScan(RssiScan rssiScan) {
            this.rssiScan = rssiScan;
            return this;
        }

        public Builder bleScanResult(BleScanResult scanResult) {
            this.bleScanResult = scanResult;
            return this;
        }

        public Builder proximityReport(ProximityReport proximityReport) {
            this.proximityReport = proximityReport;
            return this;
        }

        public Builder gasSensor(GasSensor gasSensor) {
            this.gasSensor = gasSensor;
            return this;
        }

        /**
         * Creates a new instance from the current field values; the Builder stays usable
         * afterwards.
         */
        public KontaktTelemetry build() {
            return new KontaktTelemetry(this);
        }
    }
}
