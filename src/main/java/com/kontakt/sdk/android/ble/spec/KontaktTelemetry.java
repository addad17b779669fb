/*
 * Holds one immutable snapshot of beacon telemetry and moves it between Android components through
 * a Parcel. Instances come only from the nested Builder, whose defaults and setters treat -1,
 * -1.0F, null and UNAVAILABLE as "not reported". updateWith relies on that rule to layer a newer
 * reading over an older one, keeping old values wherever the new one is unset. writeToParcel and
 * the Parcel constructor share a fixed field order, flags and length prefixes, and must always be
 * changed together.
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
 * Both constructors are private, so callers build through Builder or receive an instance from
 * CREATOR after unparcelling.
 */
public class KontaktTelemetry implements Parcelable {

	/**
	 * These are ordinary stored values, not the "unset" marker: the Builder skips only -1, so a
	 * reading of 0xff or 0xffff is kept and returned by the getter as is.
	 */
	public static final int BATTERY_LEVEL_EXTERNAL_POWER_SUPPLIED_VALUE = 0xff;
	public static final int DOUBLE_TAP_DISABLED_VALUE = 0xffff;
	public static final int THRESHOLD_DISABLED_VALUE = 0xffff;

	/**
	 * The 0xff and 0xffff values differ from the -1 default, so a getter can tell "reported as
	 * unsupported" apart from "never reported".
	 */
	public static final int LOAD_AVERAGE_NOT_SUPPORTED_VALUE = 0xff;
	public static final int BLE_SCANS_NOT_SUPPORTED_VALUE = 0xff;
	public static final int WIFI_SCANS_NOT_SUPPORTED_VALUE = 0xff;
	public static final int BLE_DEVICES_NOT_SUPPORTED_VALUE = 0xffff;

	/**
	 * Each int and float field holds -1 (or -1.0F) when the Builder never received a value for it,
	 * because those are the Builder defaults.
	 */
	private final int timestamp;
	private final int batteryLevel;
	private final int uptime;
	private final int systemLoad;
	/**
	 * Null when no error was reported; it crosses the Parcel as its ordinal, or -1 for null.
	 */
	private final TelemetryError error;
	private final int sensitivity;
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
	 * Never null on an instance: the Builder starts at UNAVAILABLE and its setter ignores null,
	 * and writeToParcel and hashCode depend on this.
	 */
	private final DeviceDataLoggerStatus dataLoggerStatus;
	private final int humidity;
	private final int bleChannel;
	private final int lastTap;
	/**
	 * The Builder default of byte -1 has all eight bits set (0xFF), so an unset mask and a mask
	 * with every bit set hold the same value.
	 */
	private final byte stateGpioMask;
	private final byte definedGpioMask;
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
	 * Null when absent; the array is stored by reference from the Builder and returned by the
	 * getter without a copy, so later writes to it show through here.
	 */
	private final byte[] vendorSpecificBytes;
	private final int lightSensorInLux;

	/**
	 * Each optional sub-report stays null unless the matching Builder setter got a non-null value;
	 * in the Parcel each one is preceded by a 1/0 presence flag.
	 */
	@Nullable private final SoapDispenserTelemetry soapDispenserTelemetry;
	@Nullable private final PeopleCoordinates peopleCoordinates;
	@Nullable private final RssiScan rssiScan;
	@Nullable private final BleScanResult bleScanResult;
	@Nullable private final ProximityReport proximityReport;
	@Nullable private final GasSensor gasSensor;
	@Nullable private final String rawDataEncoded;
	@Nullable private final GatewayInfo gatewayInfo;
	@Nullable private final SensorState sensorState;
	@Nullable private final SensorAlarmReport sensorAlarmReport;
	private final int currentMovementId;

	/**
	 * Copies every builder field by reference, so the Builder and the instance share any arrays or
	 * sub-objects.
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
		this.rawDataEncoded = builder.rawDataEncoded;
		this.gatewayInfo = builder.gatewayInfo;
		this.sensorState = builder.sensorState;
		this.sensorAlarmReport = builder.sensorAlarmReport;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; moving, adding or removing a
	 * read on one side only shifts every later field and corrupts the result.
	 */
	private KontaktTelemetry(Parcel in) {
		timestamp = in.readInt();
		batteryLevel = in.readInt();
		uptime = in.readInt();
		systemLoad = in.readInt();
		int tmpError = in.readInt();
		// -1 is the null marker written by writeToParcel; any other value is used as an index into
		// values(), so reordering TelemetryError constants changes which error is restored.
		error = tmpError == -1 ? null : TelemetryError.values()[tmpError];
		sensitivity = in.readInt();
		// Written with writeParcelable without a presence flag, so null is handled by Parcel
		// itself rather than by maybeReadParcelable.
		acceleration = in.readParcelable(Acceleration.class.getClassLoader());
		lastDoubleTap = in.readInt();
		lastThreshold = in.readInt();
		lightSensor = in.readInt();
		temperature = in.readFloat();
		bleScans = in.readInt();
		wifiScans = in.readInt();
		bleDevices = in.readInt();
		lastSingleClick = in.readInt();
		singleClickCount = in.readInt();
		// Stored by name, so renaming a DeviceDataLoggerStatus constant makes valueOf throw
		// IllegalArgumentException on data written under the old name.
		dataLoggerStatus = DeviceDataLoggerStatus.valueOf(in.readString());
		humidity = in.readInt();
		bleChannel = in.readInt();
		lastTap = in.readInt();
		lastDoubleClick = in.readInt();
		currentMovementId = in.readInt();
		// definedGpioMask comes before stateGpioMask here and in writeToParcel, which is the
		// reverse of the field declaration order; the Parcel order is what counts.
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
		// Consumes the length prefix and, unless it is -1, the array itself; it must sit between
		// inOutFrameIndex and lightSensorInLux to match the writer.
		vendorSpecificBytes = readVendorBytes(in);
		lightSensorInLux = in.readInt();

		// Each of these reads first takes the int flag written by maybeWriteParcelable, then the
		// object only if the flag was 1.
		soapDispenserTelemetry = maybeReadParcelable(in, SoapDispenserTelemetry.class.getClassLoader());
		peopleCoordinates = maybeReadParcelable(in, PeopleCoordinates.class.getClassLoader());
		rssiScan = maybeReadParcelable(in, RssiScan.class.getClassLoader());
		bleScanResult = maybeReadParcelable(in, BleScanResult.class.getClassLoader());
		proximityReport = maybeReadParcelable(in, ProximityReport.class.getClassLoader());
		gasSensor = maybeReadParcelable(in, GasSensor.class.getClassLoader());
		// rawDataEncoded has no presence flag; it sits between gasSensor and gatewayInfo because
		// Parcel strings carry their own null marker.
		rawDataEncoded = in.readString();
		gatewayInfo = maybeReadParcelable(in, GatewayInfo.class.getClassLoader());
		sensorState = maybeReadParcelable(in, SensorState.class.getClassLoader());
		sensorAlarmReport = maybeReadParcelable(in, SensorAlarmReport.class.getClassLoader());
	}

	/**
	 * Reads the presence flag and then, only when it is 1, the parcelable; the cast to T is
	 * unchecked, so the caller's field type must match what was written at this position.
	 */
	@SuppressWarnings("unchecked")
	private <T extends Parcelable> T maybeReadParcelable(Parcel in, ClassLoader classLoader) {
		// Any value other than 1, including 0, counts as absent and returns null without reading
		// further.
		final boolean saved = in.readInt() == 1;
		return saved ? in.<T>readParcelable(classLoader) : null;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(timestamp);
		dest.writeInt(batteryLevel);
		dest.writeInt(uptime);
		dest.writeInt(systemLoad);
		// Null becomes -1 and any other value becomes its ordinal, for example the third constant
		// is written as 2.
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
		// name() is called without a null check, which works because Builder never lets this field
		// become null.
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
		// Writes a length prefix of -1 for null or the array length, followed by the array when
		// present.
		maybeWriteVendorBytes(dest);
		dest.writeInt(lightSensorInLux);

		// Each optional object is preceded by 1 when present or 0 when null, matching
		// maybeReadParcelable.
		maybeWriteParcelable(dest, soapDispenserTelemetry, flags);
		maybeWriteParcelable(dest, peopleCoordinates, flags);
		maybeWriteParcelable(dest, rssiScan, flags);
		maybeWriteParcelable(dest, bleScanResult, flags);
		maybeWriteParcelable(dest, proximityReport, flags);
		maybeWriteParcelable(dest, gasSensor, flags);
		// Written without a flag because writeString already encodes null, which readString
		// returns as null.
		dest.writeString(rawDataEncoded);
		maybeWriteParcelable(dest, gatewayInfo, flags);
		maybeWriteParcelable(dest, sensorState, flags);
		maybeWriteParcelable(dest, sensorAlarmReport, flags);
	}

	/**
	 * For a 3-byte array this writes 3 and then the array; readByteArray on the reading side needs
	 * a preallocated array of exactly the right size, which is why the length goes first.
	 */
	private void maybeWriteVendorBytes(final Parcel dest) {
		if (vendorSpecificBytes != null) {
			dest.writeInt(vendorSpecificBytes.length);
			dest.writeByteArray(vendorSpecificBytes);
		} else {
			dest.writeInt(-1);
		}
	}

	/**
	 * Emits the flag 1 followed by the object, or only the flag 0 for null, so the reader knows
	 * whether an object follows.
	 */
	private void maybeWriteParcelable(final Parcel dest, final Parcelable parcelable, final int flags) {
		if (parcelable != null) {
			dest.writeInt(1);
			dest.writeParcelable(parcelable, flags);
		} else {
			dest.writeInt(0);
		}
	}

	/**
	 * Returns null when the prefix is -1; otherwise allocates an array of that size and fills it
	 * from the Parcel, so a prefix below -1 would make the allocation throw
	 * NegativeArraySizeException.
	 */
	private byte[] readVendorBytes(final Parcel in) {
		byte[] vendorBytes = null;
		final int len = in.readInt();
		if (len != -1) {
			// The array must have exactly the written length because readByteArray rejects a size
			// mismatch.
			vendorBytes = new byte[len];
			in.readByteArray(vendorBytes);
		}
		return vendorBytes;
	}

	/**
	 * Compares field by field through SDKEqualsBuilder; getClass() is used instead of instanceof,
	 * so an instance of a subclass never equals a plain KontaktTelemetry.
	 */
	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		// Rejects null and any object of another runtime class before the cast below.
		if (o == null || getClass() != o.getClass()) return false;

		final KontaktTelemetry that = (KontaktTelemetry) o;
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
				.equals(rawDataEncoded, that.rawDataEncoded)
				.equals(gatewayInfo, that.gatewayInfo)
				.equals(sensorState, that.sensorState)
				.equals(sensorAlarmReport, that.sensorAlarmReport)
				.result();
	}

	/**
	 * Mixes fields through HashCodeBuilder; dataLoggerStatus contributes its ordinal, which relies
	 * on that field never being null.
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
				.append(rawDataEncoded)
				.append(gatewayInfo)
				.append(sensorState)
				.append(sensorAlarmReport)
				.build();
	}

	/**
	 * Nested reports are appended only when non-null, and the GPIO masks are rendered through
	 * ArrayUtils.binaryStringOfByte rather than as signed byte values.
	 */
	@Override
	@NotNull
	public String toString() {
		return "KontaktTelemetry{"
				+ "timestamp=" + timestamp
				+ ", batteryLevel=" + batteryLevel
				+ ", uptime=" + uptime
				+ ", systemLoad=" + systemLoad
				+ ", error=" + error
				+ ", sensitivity=" + sensitivity
				+ ", acceleration=" + acceleration
				+ ", lastDoubleTap=" + lastDoubleTap
				+ ", lastThreshold=" + lastThreshold
				+ ", lightSensor=" + lightSensor
				+ ", temperature=" + temperature
				+ ", bleScans=" + bleScans
				+ ", wifiScans=" + wifiScans
				+ ", bleDevices=" + bleDevices
				+ ", lastSingleClick=" + lastSingleClick
				+ ", lastDoubleClick=" + lastDoubleClick
				+ ", lastTap=" + lastTap
				+ ", singleClickCount=" + singleClickCount
				+ ", singleClickCount2=" + singleClickCount2
				+ ", dataLoggerStatus=" + dataLoggerStatus.name()
				+ ", humidity=" + humidity
				+ ", bleChannel=" + bleChannel
				+ ",  airPressure=" + airPressure
				+ ", stateGpioMask: " + ArrayUtils.binaryStringOfByte(stateGpioMask)
				+ ", definedGpioMask: " + ArrayUtils.binaryStringOfByte(definedGpioMask)
				+ ", pirDetectionSeconds: " + pirDetectionSeconds
				+ ", vendorSpecifics: "
				+ "manufacturerId: " + manufacturerId
				+ ", airQuality: " + airQuality
				+ ", roomNumber: " + roomNumber
				+ ", occupancy: " + occupancy
				+ ", occupancy detection time: " + occupancyDetectionTime
				+ ", inCounter: " + inCounter
				+ ", outCounter: " + outCounter
				+ ", inOutFrameIndex: " + inOutFrameIndex
				+ ", lightInLux: " + lightSensorInLux
				+ ", vendorBytes: " + ArrayUtils.bytesToString(vendorSpecificBytes)
				+ (bleScanResult != null ? ", " + bleScanResult : "")
				+ (gasSensor != null ? ", " + gasSensor : "")
				+ (proximityReport != null ? ", " + proximityReport : "")
				+ (rssiScan != null ? ", " + rssiScan : "")
				+ (soapDispenserTelemetry != null ? ", " + soapDispenserTelemetry : "")
				+ (peopleCoordinates != null ? ", " + peopleCoordinates : "")
				+ (gatewayInfo != null ? ", " + gatewayInfo : "")
				+ (sensorState != null ? ", " + sensorState : "")
				+ (sensorAlarmReport != null ? ", " + sensorAlarmReport : "")
				+ '}';
	}

	/**
	 * Returns 0 because nothing written to the Parcel is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Returns -1 when no timestamp was set.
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
	 * Returns null when no error was reported.
	 */
	public TelemetryError getError() {
		return error;
	}

	public int getSensitivity() {
		return sensitivity;
	}

	/**
	 * May return null when no acceleration was set.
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
	 * Never null; UNAVAILABLE means no status was reported.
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
	 * Returns byte -1 (0xFF) both when the mask was never set and when every bit is set.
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
	 * Returns the stored array itself, or null when none was set.
	 */
	public byte[] getVendorSpecificBytes() {
		return vendorSpecificBytes;
	}

	@Nullable
	public BleScanResult getBleScanResult() {
		return bleScanResult;
	}

	@Nullable
	public GasSensor getGasSensor() {
		return gasSensor;
	}

	public int getLightSensorInLux() {
		return lightSensorInLux;
	}

	@Nullable
	public PeopleCoordinates getPeopleCoordinates() {
		return peopleCoordinates;
	}

	@Nullable
	public ProximityReport getProximityReport() {
		return proximityReport;
	}

	@Nullable
	public RssiScan getRssiScan() {
		return rssiScan;
	}

	@Nullable
	public SoapDispenserTelemetry getSoapDispenserTelemetry() {
		return soapDispenserTelemetry;
	}

	/**
	 * May be null; it is carried through the Parcel as a plain string.
	 */
	@Nullable
	public String getRawDataEncoded() {
		return rawDataEncoded;
	}

	/**
	 * May be null, and updateWith may clear it, because its Builder setter also accepts null.
	 */
	@Nullable
	public GatewayInfo getGatewayInfo() {
		return gatewayInfo;
	}

	@Nullable
	public SensorState getSensorState() {
		return sensorState;
	}

	@Nullable
	public SensorAlarmReport getSensorAlarmReport() {
		return sensorAlarmReport;
	}

	/**
	 * Required by the Parcelable contract; createFromParcel delegates to the private Parcel
	 * constructor, so it reads the exact layout writeToParcel produces.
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
	 * Returns a copy of {@code base} overwritten with the values set in {@code newData},
	 * or {@code newData} itself when there is no base.
	 */
	@NotNull
	public static KontaktTelemetry updateWith(@Nullable final KontaktTelemetry base,
	                                          @NotNull final KontaktTelemetry newData) {
		// With no base, the new reading is returned as the same instance, not a copy.
		if (base == null) return newData;

		// Starts from a copy of base and offers every field of newData; each setter skips its
		// unset marker, so base values survive wherever newData is unset. Example: base
		// batteryLevel 80 with newData batteryLevel -1 gives 80, while newData 75 gives 75.
		// gatewayInfo, sensorState and sensorAlarmReport are taken from newData even when null.
		return new Builder(base)
				.timestamp(newData.timestamp)
				.batteryLevel(newData.batteryLevel)
				.uptime(newData.uptime)
				.systemLoad(newData.systemLoad)
				.error(newData.error)
				.sensitivity(newData.sensitivity)
				.acceleration(newData.acceleration)
				.lastDoubleTap(newData.lastDoubleTap)
				.lastThreshold(newData.lastThreshold)
				.lightSensor(newData.lightSensor)
				.temperature(newData.temperature)
				.bleScans(newData.bleScans)
				.wifiScans(newData.wifiScans)
				.bleDevices(newData.bleDevices)
				.lastSingleClick(newData.lastSingleClick)
				.singleClickCount(newData.singleClickCount)
				.singleClickCount2(newData.singleClickCount2)
				.dataLoggerStatus(newData.dataLoggerStatus)
				.humidity(newData.humidity)
				.bleChannel(newData.bleChannel)
				.lastTap(newData.lastTap)
				.lastDoubleClick(newData.lastDoubleClick)
				.currentMovementId(newData.currentMovementId)
				.airPressure(newData.airPressure)
				.definedGpioMask(newData.definedGpioMask)
				.stateGpioMask(newData.stateGpioMask)
				.pirDetectionSeconds(newData.pirDetectionSeconds)
				.manufacturerId(newData.manufacturerId)
				.airQuality(newData.airQuality)
				.roomNumber(newData.roomNumber)
				.occupancy(newData.occupancy)
				.inCounter(newData.inCounter)
				.outCounter(newData.outCounter)
				.inOutFrameIndex(newData.inOutFrameIndex)
				.occupancyDetectionTime(newData.occupancyDetectionTime)
				.vendorSpecificBytes(newData.vendorSpecificBytes)
				.soapDispenserTelemetry(newData.soapDispenserTelemetry)
				.peopleCoordinates(newData.peopleCoordinates)
				.rssiScan(newData.rssiScan)
				.bleScanResult(newData.bleScanResult)
				.proximityReport(newData.proximityReport)
				.gasSensor(newData.gasSensor)
				.lightSensorInLux(newData.lightSensorInLux)
				.rawDataEncoded(newData.rawDataEncoded)
				.gatewayInfo(newData.gatewayInfo)
				.sensorState(newData.sensorState)
				.sensorAlarmReport(newData.sensorAlarmReport)
				.build();
	}

	/**
	 * Mutable accumulator for the immutable instance; each setter returns this for chaining, and
	 * most of them silently ignore their unset marker.
	 */
	public static class Builder {

		/**
		 * -1 is the shared "not reported" default that the setters below also treat as "leave
		 * unchanged".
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
		private float temperature = -1.0F;
		private int bleScans = -1;
		private int wifiScans = -1;
		private int bleDevices = -1;
		private int lastSingleClick = -1;
		private int singleClickCount = -1;
		private int lastDoubleClick = -1;
		/**
		 * UNAVAILABLE is both the default and the value dataLoggerStatus() refuses to store, so
		 * once a real status is set it cannot be reset to UNAVAILABLE.
		 */
		private DeviceDataLoggerStatus dataLoggerStatus = DeviceDataLoggerStatus.UNAVAILABLE;
		private int humidity = -1;
		private int bleChannel = -1;
		private int lastTap = -1;

		private float airPressure = -1.0F;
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
		 * Defaults to null, which writeToParcel encodes as length -1.
		 */
		private byte[] vendorSpecificBytes;

		@Nullable private SoapDispenserTelemetry soapDispenserTelemetry = null;
		@Nullable private PeopleCoordinates peopleCoordinates = null;
		@Nullable private RssiScan rssiScan = null;
		@Nullable private BleScanResult bleScanResult = null;
		@Nullable private ProximityReport proximityReport = null;
		@Nullable private GasSensor gasSensor = null;
		@Nullable private String rawDataEncoded = null;
		@Nullable private GatewayInfo gatewayInfo = null;
		@Nullable private SensorState sensorState = null;
		@Nullable private SensorAlarmReport sensorAlarmReport = null;

		/**
		 * All fields start at their unset markers, so build() with no setter calls gives an
		 * instance whose getters return -1, -1.0F, null or UNAVAILABLE.
		 */
		public Builder() {
		}

		/**
		 * Seeds every field from an existing instance, which is how updateWith keeps old values
		 * that the new reading leaves unset.
		 */
		public Builder(final KontaktTelemetry kontaktTelemetry) {
			this.timestamp = kontaktTelemetry.timestamp;
			this.batteryLevel = kontaktTelemetry.batteryLevel;
			this.uptime = kontaktTelemetry.uptime;
			this.systemLoad = kontaktTelemetry.systemLoad;
			this.error = kontaktTelemetry.error;
			this.sensitivity = kontaktTelemetry.sensitivity;
			this.acceleration = kontaktTelemetry.acceleration;
			this.lastDoubleTap = kontaktTelemetry.lastDoubleTap;
			this.lastThreshold = kontaktTelemetry.lastThreshold;
			this.lightSensor = kontaktTelemetry.lightSensor;
			this.temperature = kontaktTelemetry.temperature;
			this.bleScans = kontaktTelemetry.bleScans;
			this.wifiScans = kontaktTelemetry.wifiScans;
			this.bleDevices = kontaktTelemetry.bleDevices;
			this.lastSingleClick = kontaktTelemetry.lastSingleClick;
			this.singleClickCount = kontaktTelemetry.singleClickCount;
			this.singleClickCount2 = kontaktTelemetry.singleClickCount2;
			this.dataLoggerStatus = kontaktTelemetry.dataLoggerStatus;
			this.humidity = kontaktTelemetry.humidity;
			this.bleChannel = kontaktTelemetry.bleChannel;
			this.lastTap = kontaktTelemetry.lastTap;
			this.lastDoubleClick = kontaktTelemetry.lastDoubleClick;
			this.currentMovementId = kontaktTelemetry.currentMovementId;
			this.airPressure = kontaktTelemetry.airPressure;
			this.definedGpioMask = kontaktTelemetry.definedGpioMask;
			this.stateGpioMask = kontaktTelemetry.stateGpioMask;
			this.pirDetectionSeconds = kontaktTelemetry.pirDetectionSeconds;
			this.manufacturerId = kontaktTelemetry.manufacturerId;
			this.airQuality = kontaktTelemetry.airQuality;
			this.roomNumber = kontaktTelemetry.roomNumber;
			this.occupancy = kontaktTelemetry.occupancy;
			this.inCounter = kontaktTelemetry.inCounter;
			this.outCounter = kontaktTelemetry.outCounter;
			this.inOutFrameIndex = kontaktTelemetry.inOutFrameIndex;
			this.occupancyDetectionTime = kontaktTelemetry.occupancyDetectionTime;
			this.vendorSpecificBytes = kontaktTelemetry.vendorSpecificBytes;
			this.soapDispenserTelemetry = kontaktTelemetry.soapDispenserTelemetry;
			this.peopleCoordinates = kontaktTelemetry.peopleCoordinates;
			this.rssiScan = kontaktTelemetry.rssiScan;
			this.bleScanResult = kontaktTelemetry.bleScanResult;
			this.proximityReport = kontaktTelemetry.proximityReport;
			this.gasSensor = kontaktTelemetry.gasSensor;
			this.lightSensorInLux = kontaktTelemetry.lightSensorInLux;
			this.rawDataEncoded = kontaktTelemetry.rawDataEncoded;
			this.gatewayInfo = kontaktTelemetry.gatewayInfo;
			this.sensorState = kontaktTelemetry.sensorState;
			this.sensorAlarmReport = kontaktTelemetry.sensorAlarmReport;
		}

		/**
		 * Like the other int setters, passing -1 leaves the current value in place, so a field can
		 * never be set back to -1 through a setter.
		 */
		public Builder lastTap(final int lastTap) {
			if (lastTap != -1) this.lastTap = lastTap;
			return this;
		}

		/**
		 * A null array is ignored, so an array set earlier cannot be cleared through this setter.
		 */
		public Builder vendorSpecificBytes(final byte[] vendorSpecificBytes) {
			if (vendorSpecificBytes != null) this.vendorSpecificBytes = vendorSpecificBytes;
			return this;
		}

		public Builder timestamp(final int timestamp) {
			if (timestamp != -1) this.timestamp = timestamp;
			return this;
		}

		public Builder batteryLevel(final int batteryLevel) {
			if (batteryLevel != -1) this.batteryLevel = batteryLevel;
			return this;
		}

		public Builder uptime(final int uptime) {
			if (uptime != -1) this.uptime = uptime;
			return this;
		}

		public Builder systemLoad(final int systemLoad) {
			if (systemLoad != -1) this.systemLoad = systemLoad;
			return this;
		}

		/**
		 * Null is ignored, so a null error in newData does not clear a non-null error from the
		 * base.
		 */
		public Builder error(final TelemetryError error) {
			if (error != null) this.error = error;
			return this;
		}

		public Builder sensitivity(final int sensitivity) {
			if (sensitivity != -1) this.sensitivity = sensitivity;
			return this;
		}

		public Builder acceleration(final Acceleration acceleration) {
			if (acceleration != null) this.acceleration = acceleration;
			return this;
		}

		public Builder lastDoubleTap(final int lastDoubleTap) {
			if (lastDoubleTap != -1) this.lastDoubleTap = lastDoubleTap;
			return this;
		}

		public Builder lastThreshold(final int lastThreshold) {
			if (lastThreshold != -1) this.lastThreshold = lastThreshold;
			return this;
		}

		public Builder lightSensor(final int lightSensor) {
			if (lightSensor != -1) this.lightSensor = lightSensor;
			return this;
		}

		/**
		 * Float.compare skips only an exact -1.0F; for example -1.0F keeps the current value while
		 * -0.5F or 0.0F is stored.
		 */
		public Builder temperature(final float temperature) {
			if (Float.compare(temperature, -1.0F) != 0) {
				this.temperature = temperature;
			}
			return this;
		}

		public Builder bleScans(final int bleScans) {
			if (bleScans != -1) this.bleScans = bleScans;
			return this;
		}

		public Builder wifiScans(final int wifiScans) {
			if (wifiScans != -1) this.wifiScans = wifiScans;
			return this;
		}

		public Builder bleDevices(final int bleDevices) {
			if (bleDevices != -1) this.bleDevices = bleDevices;
			return this;
		}

		public Builder lastSingleClick(final int lastSingleClick) {
			if (lastSingleClick != -1) this.lastSingleClick = lastSingleClick;
			return this;
		}

		public Builder singleClickCount(final int singleClickCount) {
			if (singleClickCount != -1) this.singleClickCount = singleClickCount;
			return this;
		}

		public Builder lastDoubleClick(final int lastDoubleClick) {
			if (lastDoubleClick != -1) this.lastDoubleClick = lastDoubleClick;
			return this;
		}

		/**
		 * Ignores both null and UNAVAILABLE, so only a real status replaces the current one.
		 */
		public Builder dataLoggerStatus(final DeviceDataLoggerStatus dataLoggerStatus) {
			if (dataLoggerStatus != null && dataLoggerStatus != DeviceDataLoggerStatus.UNAVAILABLE) {
				this.dataLoggerStatus = dataLoggerStatus;
			}
			return this;
		}

		public Builder humidity(final int humidity) {
			if (humidity != -1) this.humidity = humidity;
			return this;
		}

		public Builder bleChannel(final int bleChannel) {
			if (bleChannel != -1) this.bleChannel = bleChannel;
			return this;
		}

		public Builder currentMovementId(final int currentMovementId) {
			if (currentMovementId != -1) this.currentMovementId = currentMovementId;
			return this;
		}

		/**
		 * As a byte, -1 is 0xFF, so a mask with all eight bits set is treated as unset and
		 * ignored.
		 */
		public Builder definedGpioMask(final byte definedGpioMask) {
			if (definedGpioMask != -1) this.definedGpioMask = definedGpioMask;
			return this;
		}

		public Builder stateGpioMask(final byte stateGpioMask) {
			if (stateGpioMask != -1) this.stateGpioMask = stateGpioMask;
			return this;
		}

		/**
		 * Same rule as temperature: only an exact -1.0F is skipped.
		 */
		public Builder airPressure(final float pressure) {
			if (Float.compare(pressure, -1.0F) != 0) this.airPressure = pressure;
			return this;
		}

		public Builder pirDetectionSeconds(final int pirDetectionSeconds) {
			if (pirDetectionSeconds != -1)
				this.pirDetectionSeconds = pirDetectionSeconds;
			return this;
		}

		public Builder singleClickCount2(final int singleClickCount2) {
			if (singleClickCount2 != -1) this.singleClickCount2 = singleClickCount2;
			return this;
		}

		public Builder manufacturerId(final int manufacturerId) {
			if (manufacturerId != -1) this.manufacturerId = manufacturerId;
			return this;
		}

		public Builder airQuality(final int airQuality) {
			if (airQuality != -1) this.airQuality = airQuality;
			return this;
		}

		public Builder roomNumber(final int roomNumber) {
			if (roomNumber != -1) this.roomNumber = roomNumber;
			return this;
		}

		public Builder occupancy(final int occupancy) {
			if (occupancy != -1) this.occupancy = occupancy;
			return this;
		}

		public Builder occupancyDetectionTime(final int occupancyDetectionTime) {
			if (occupancyDetectionTime != -1) {
				this.occupancyDetectionTime = occupancyDetectionTime;
			}
			return this;
		}

		public Builder inCounter(final int inCounter) {
			if (inCounter != -1) this.inCounter = inCounter;
			return this;
		}

		public Builder outCounter(final int outCounter) {
			if (outCounter != -1) this.outCounter = outCounter;
			return this;
		}

		public Builder inOutFrameIndex(final int inOutFrameIndex) {
			if (inOutFrameIndex != -1) this.inOutFrameIndex = inOutFrameIndex;
			return this;
		}

		public Builder lightSensorInLux(final int lightSensorInLux) {
			if (lightSensorInLux != -1) this.lightSensorInLux = lightSensorInLux;
			return this;
		}

		public Builder soapDispenserTelemetry(@Nullable final SoapDispenserTelemetry soapDispenserTelemetry) {
			if (soapDispenserTelemetry != null) this.soapDispenserTelemetry = soapDispenserTelemetry;
			return this;
		}

		public Builder peopleCoordinates(@Nullable final PeopleCoordinates peopleCoordinates) {
			if (peopleCoordinates != null) this.peopleCoordinates = peopleCoordinates;
			return this;
		}

		public Builder rssiScan(@Nullable final RssiScan rssiScan) {
			if (rssiScan != null) this.rssiScan = rssiScan;
			return this;
		}

		public Builder bleScanResult(@Nullable final BleScanResult bleScanResult) {
			if (bleScanResult != null) this.bleScanResult = bleScanResult;
			return this;
		}

		public Builder proximityReport(@Nullable final ProximityReport proximityReport) {
			if (proximityReport != null) this.proximityReport = proximityReport;
			return this;
		}

		public Builder gasSensor(@Nullable final GasSensor gasSensor) {
			if (gasSensor != null) this.gasSensor = gasSensor;
			return this;
		}

		public Builder rawDataEncoded(@Nullable final String rawDataEncoded) {
			if (rawDataEncoded != null) this.rawDataEncoded = rawDataEncoded;
			return this;
		}

		/**
		 * Unlike the other object setters there is no null check, so passing null clears a value
		 * taken from the copied instance.
		 */
		public Builder gatewayInfo(@Nullable final GatewayInfo gatewayInfo) {
			this.gatewayInfo = gatewayInfo;
			return this;
		}

		/**
		 * Also assigns null without a check, so updateWith takes the new reading's value even when
		 * it is null.
		 */
		public Builder sensorState(@Nullable final SensorState sensorState) {
			this.sensorState = sensorState;
			return this;
		}

		/**
		 * Assigns unconditionally, null included, matching gatewayInfo and sensorState.
		 */
		public Builder sensorAlarmReport(@Nullable final SensorAlarmReport sensorAlarmReport) {
			this.sensorAlarmReport = sensorAlarmReport;
			return this;
		}

		/**
		 * Each call creates a new instance from the builder's current state; the builder can keep
		 * being changed and built again, but the instances share its array and object references.
		 */
		public KontaktTelemetry build() {
			return new KontaktTelemetry(this);
		}
	}

}
