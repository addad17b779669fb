/*
 * Exercises a device connection end to end under Robolectric. Each test builds a Fixture, which
 * sets up the cloud and device and creates the connection, then drives calls and waits on the main
 * looper through awaitUntil or a Recorder. Connection callbacks are checked through the Fixture's
 * events list in the order they arrive. Read results are checked through the first event each
 * Recorder receives. Each test that builds a Fixture calls close on it, which closes both the
 * connection and the cloud.
 */
package com.kontakt.sdk.android.ble.connection

import com.kontakt.sdk.android.Fixture
import com.kontakt.sdk.android.Recorder
import com.kontakt.sdk.android.awaitUntil
import com.kontakt.sdk.android.ble.spec.KontaktDeviceCharacteristic
import com.kontakt.sdk.android.common.KontaktSDK
import com.kontakt.sdk.android.common.model.Network
import com.kontakt.sdk.android.common.model.Time
import com.kontakt.sdk.android.common.profile.DeviceProfile
import com.kontakt.sdk.android.common.profile.RemoteBluetoothDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConnectionTest {

    @Test
    fun connectsReportsStateAndCloses() {
        val fixture = Fixture().connect()
        val connection = fixture.connection

        assertEquals(listOf("opened", "connected"), fixture.events)
        assertTrue(connection.isConnected)
        assertFalse(connection.isClosed)
        // A second connect on a connection that is already open is refused with
        // IllegalStateException instead of reopening it.
        assertThrows(IllegalStateException::class.java) { connection.connect() }

        fixture.close()
        // close returns before the disconnect callback runs, so the test waits for that event
        // before checking the state flags.
        awaitUntil { "disconnected" in fixture.events }
        assertTrue(connection.isClosed)
        assertFalse(connection.isConnected)
    }

    @Test
    fun aConnectionNeedsTheSdkInitialized() {
        // Clears the SDK's apiKey by reflection to mimic an app that never called initialize. The
        // null receiver only works because the field is static.
        KontaktSDK::class.java.getDeclaredField("apiKey").apply { isAccessible = true }.set(null, null)
        val device = object : RemoteBluetoothDevice {
            override fun getAddress() = "00:11:22:33:44:55"
            override fun getUniqueId() = "dev1"
            override fun getFirmwareVersion() = "2.10.0"
            override fun getProfile() = DeviceProfile.KONTAKT_SECURE
        }
        val listener = object : KontaktDeviceConnection.ConnectionListener {
            override fun onConnectionOpened() {}
            override fun onConnected() {}
            override fun onErrorOccured(status: Int) {}
            override fun onDisconnected() {}
        }

        // The factory checks initialization up front and throws IllegalArgumentException with this
        // message when the key is missing.
        val error = assertThrows(IllegalArgumentException::class.java) {
            KontaktDeviceConnectionFactory.create(RuntimeEnvironment.getApplication(), device, listener)
        }
        assertEquals("Kontakt.io SDK has not been initialized.", error.message)
    }

    @Test
    fun aRefusedConnectionReportsItsStatus() {
        val fixture = Fixture { refuseConnection = true }

        fixture.connection.connect()

        awaitUntil { fixture.events.isNotEmpty() }
        // A refused connection reports only the error status, with no opened event before it.
        assertEquals(listOf("error 257"), fixture.events)
        assertFalse(fixture.connection.isConnected)
    }

    @Test
    fun readsTimeLightLevelAndDevelopmentVersion() {
        val fixture = Fixture { clockOffsetSeconds = -3600 }.connect()
        val time = Recorder<Time>().also { fixture.connection.readTime(it) }.await() as Time
        val light = Recorder<Int>().also { fixture.connection.readLightSensor(it) }.await()
        val version = Recorder<String>().also { fixture.connection.readDevelopmentVersion(it) }.await()

        // The device clock runs 3600 s behind, so the read timestamp must be the current Unix
        // seconds less 3600. For example, at 100,000 s now it should be about 96,400, within 5 s.
        assertEquals((System.currentTimeMillis() / 1000 - 3600).toDouble(), time.unixTimestamp.toDouble(), 5.0)
        assertEquals(42, light)
        assertEquals("2.11.0", version)
        fixture.close()
    }

    @Test
    fun readsTheSelectedGatewayNetwork() {
        val fixture = Fixture().connect()
        // The default BEACON_PRO fixture must yield a KontaktOldGatewayConnection, or this cast
        // throws.
        val connection = fixture.connection as KontaktOldGatewayConnection

        val count = Recorder<Int>().also { connection.readNetworksCount(it) }.await()
        // The selection is awaited only so that the read below runs after it; its own result is
        // not checked.
        Recorder<Any>().also { connection.selectNetworkToRead(1, it) }.await()
        val network = Recorder<Network>().also { connection.readSelectedNetwork(it) }.await() as Network

        assertEquals(2, count)
        assertEquals("lab", network.name)
        fixture.close()
    }

    @Test
    fun missingCharacteristicsAreReported() {
        // The two characteristics are removed from the device before connect is called.
        val fixture = Fixture().apply { device.without(KontaktDeviceCharacteristic.CURRENT_TIME, KontaktDeviceCharacteristic.LIGHT_SENSOR_PERCENTAGE) }.connect()

        val sync = Recorder<Any>().also { fixture.connection.syncTime(fixture.cloud, it) }.await()
        val read = Recorder<Time>().also { fixture.connection.readTime(it) }.await()
        val light = Recorder<Int>().also { fixture.connection.readLightSensor(it) }.await()

        // A sync that needs the missing time characteristic fails as MISSING_CHARACTERISTIC, while
        // plain reads of missing characteristics fail as FEATURE_NOT_SUPPORTED.
        assertEquals(ErrorCause.MISSING_CHARACTERISTIC, sync)
        assertEquals(ErrorCause.FEATURE_NOT_SUPPORTED, read)
        assertEquals(ErrorCause.FEATURE_NOT_SUPPORTED, light)
        fixture.close()
    }
}
