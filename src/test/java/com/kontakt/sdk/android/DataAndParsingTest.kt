package com.kontakt.sdk.android

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.GsonBuilder
import com.kontakt.sdk.android.ble.discovery.secure_profile.prepareScanData
import com.kontakt.sdk.android.ble.discovery.secure_profile.toSensorAlarmReport
import com.kontakt.sdk.android.ble.discovery.secure_profile.toSensorState
import com.kontakt.sdk.android.ble.spec.Acceleration
import com.kontakt.sdk.android.ble.spec.DeviceDataLoggerStatus
import com.kontakt.sdk.android.ble.spec.GatewayProperties
import com.kontakt.sdk.android.ble.spec.KontaktLocation
import com.kontakt.sdk.android.ble.spec.KontaktTelemetry
import com.kontakt.sdk.android.ble.spec.Sensor
import com.kontakt.sdk.android.ble.spec.SensorAlarmReport
import com.kontakt.sdk.android.ble.spec.SensorAlarmState
import com.kontakt.sdk.android.ble.spec.SensorAlarmType
import com.kontakt.sdk.android.ble.spec.SensorErrorCode
import com.kontakt.sdk.android.ble.spec.SensorId
import com.kontakt.sdk.android.ble.spec.SensorState
import com.kontakt.sdk.android.ble.spec.TelemetryError
import com.kontakt.sdk.android.cloud.adapter.ConfigTypeAdapter
import com.kontakt.sdk.android.cloud.adapter.PortalBeamPojosFactoryProvider
import com.kontakt.sdk.android.common.model.Config
import com.kontakt.sdk.android.common.model.ImageResponse
import com.kontakt.sdk.android.common.model.PolygonPoint
import com.kontakt.sdk.android.common.model.TrafficLine
import com.kontakt.sdk.android.common.util.VersionUtils
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataAndParsingTest {

    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun telemetryUpdateKeepsBaseValuesWhereNewDataIsUnsetAndSurvivesParcel() {
        val base = KontaktTelemetry.Builder().batteryLevel(80).temperature(21.5f).error(TelemetryError.HARDWARE)
            .acceleration(Acceleration(1, 2, 3)).dataLoggerStatus(DeviceDataLoggerStatus.ENABLED).build()
        val update = KontaktTelemetry.Builder().batteryLevel(75).build()

        val merged = KontaktTelemetry.updateWith(base, update)

        assertEquals(75, merged.batteryLevel)
        assertEquals(21.5f, merged.temperature, 0f)
        assertEquals(TelemetryError.HARDWARE, merged.error)
        assertEquals(DeviceDataLoggerStatus.ENABLED, merged.dataLoggerStatus)
        assertEquals(merged, roundTrip(merged, KontaktTelemetry.CREATOR))
    }

    @Test
    fun locationUpdateKeepsBaseValuesWhereNewDataIsUnsetAndSurvivesParcel() {
        val base = KontaktLocation.Builder().roomId(7).bleChannel(37).rawDataEncoded("AQI=").build()
        val update = KontaktLocation.Builder().localTimeMs(1000L).isMoving(true).build()

        val merged = KontaktLocation.updateWith(base, update)

        assertEquals(7, merged.roomId)
        assertEquals(37, merged.bleChannel)
        assertEquals(1000L, merged.localTimeMs)
        assertTrue(merged.isMoving)
        assertEquals("AQI=", merged.rawDataEncoded)
        assertEquals(merged, roundTrip(merged, KontaktLocation.CREATOR))
    }

    @Test
    fun gatewayPropertiesAreReadFromEachSetBit() {
        assertEquals(listOf(GatewayProperties.WIFI, GatewayProperties.NTP, GatewayProperties.ERROR),
            GatewayProperties.fromBitmask(0x105))
        assertEquals(emptyList<GatewayProperties>(), GatewayProperties.fromBitmask(0))
    }

    @Test
    fun sensorStateReadsValuesAndErrorFlaggedEntries() {
        // header, age 5, internal temperature 3200 / 128 (little-endian), humidity 40, probe 1 with
        // the error flag and "probe disconnected"
        val data = byteArrayOf(0x00, 0x05, 0x01, 0x80.toByte(), 0x0C, 0x04, 40, 0x82.toByte(), 0x02)

        assertEquals(
            SensorState(5, listOf(
                Sensor(25.0, SensorId.TemperatureInternal, null),
                Sensor(40.0, SensorId.Humidity, null),
                Sensor(null, SensorId.TemperatureInternalProbe1, SensorErrorCode.ProbeDisconnected),
            )),
            data.toSensorState(),
        )
    }

    @Test
    fun alarmReportSplitsStateAndTypeAndReadsTriggerTimeLittleEndian() {
        val data = byteArrayOf(0x00, 0x12, 0x01, 0x03, 0x10, 0x00)

        assertEquals(
            SensorAlarmReport(SensorAlarmState.Active, SensorAlarmType.SensorError, SensorId.TemperatureInternal, 3, 16),
            data.toSensorAlarmReport(),
        )
    }

    @Test
    fun scanDataGetsLengthAndServiceDataTypeInFront() {
        val encoded = byteArrayOf(0x0A, 0x0B).prepareScanData()

        assertEquals(listOf<Byte>(3, 0x16, 0x0A, 0x0B), Base64.getDecoder().decode(encoded).toList())
    }

    @Test
    fun versionComparisonHandlesMissingPartsAndSuffixes() {
        assertTrue(VersionUtils.firstVersionLowerThanThanSecond("2.10.3", "2.11.0-*"))
        assertFalse(VersionUtils.firstVersionLowerThanThanSecond("2.11", "2.11.0"))
        assertFalse(VersionUtils.firstVersionLowerThanThanSecond("2.11.0", "2.11.0-*"))
        assertTrue(VersionUtils.firstVersionLowerThanThanSecond("2.11.0-beta", "2.11.0"))
        assertTrue(VersionUtils.firstVersionLowerThanThanSecond("1.0.0-a", "1.0.0-b"))
    }

    @Test
    fun trafficLineRoundTripsBytesAboveSignedRangeAndHex() {
        val line = TrafficLine(200, 1, 255, 128)

        assertEquals(line, TrafficLine.fromBytes(line.toByteArray()))
        assertEquals("C801FF80", line.toHexString())
        assertEquals(line, TrafficLine.fromHexString("C801FF80"))
    }

    @Test
    fun configJsonSkipsACustomConfigurationItCannotReadAndGoesOn() {
        val gson = GsonBuilder().registerTypeAdapter(Config::class.java, ConfigTypeAdapter()).create()

        val nested = gson.fromJson("""{"customConfiguration":{"a":"1","b":{"x":1},"c":"3"},"major":5,"config":"req"}""", Config::class.java)
        val notAnObject = gson.fromJson("""{"customConfiguration":"flat","minor":6}""", Config::class.java)
        val strings = gson.fromJson("""{"customConfiguration":{"a":"1","b":2},"major":7}""", Config::class.java)

        assertEquals(5, nested.major)
        assertEquals("req", nested.secureRequest)
        assertNull(nested.customConfiguration)
        assertEquals(6, notAnObject.minor)
        assertEquals(mapOf("a" to "1", "b" to "2"), strings.customConfiguration)
        assertEquals(7, strings.major)
    }

    @Test
    fun portalBeamImageResponseIsReadThroughItsAdapters() {
        val gson = GsonBuilder().registerTypeAdapterFactory(PortalBeamPojosFactoryProvider()).create()
        val json = """{"uniqueId":"pb1","image":{"captured":"2024-01-31T10:15:30Z","raw":"AQID",
            "recognitionBoxes":[{"id":"7c4a2b52-52a5-4a1c-9d6e-0d4f6e0f1a11","polygon":[{"x":1,"y":2},{"x":3,"y":4}]}]}}"""

        val response = gson.fromJson(json, ImageResponse::class.java)

        assertEquals("pb1", response.uniqueId)
        assertEquals("AQID", response.image.rawBase64)
        assertNull(response.image.pngBase64)
        assertEquals(listOf(PolygonPoint(1, 2), PolygonPoint(3, 4)), response.image.recognitionBoxes[0].polygon)
        assertEquals(1706696130000L, response.image.captureTime!!.time)
        assertEquals(response.image.recognitionBoxes, gson.fromJson(gson.toJson(response), ImageResponse::class.java).image.recognitionBoxes)
    }
}
