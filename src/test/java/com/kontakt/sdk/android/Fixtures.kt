package com.kontakt.sdk.android

import cloud.StubCloud
import com.kontakt.sdk.android.ble.connection.ErrorCause
import com.kontakt.sdk.android.ble.connection.KontaktDeviceConnection
import com.kontakt.sdk.android.ble.connection.KontaktDeviceConnectionFactory
import com.kontakt.sdk.android.ble.connection.ReadListener
import com.kontakt.sdk.android.ble.connection.WriteListener
import com.kontakt.sdk.android.ble.device.SecureProfile
import com.kontakt.sdk.android.cloud.KontaktCloud
import com.kontakt.sdk.android.common.KontaktSDK
import com.kontakt.sdk.android.common.model.DeviceType
import com.kontakt.sdk.android.common.model.Model
import device.StubDevice
import java.util.concurrent.TimeUnit
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * Runs the main looper, moving its clock on in small steps, until the condition holds: callbacks
 * reach the main thread as on Android, and delayed steps come due.
 */
fun awaitUntil(timeoutMillis: Long = 15_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        if (System.currentTimeMillis() > end) fail("Condition not met in $timeoutMillis ms")
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        Thread.sleep(2)
    }
}

/** Records what a listener was told. */
class Recorder<T> : ReadListener<T>, WriteListener {
    val events = mutableListOf<Any?>()
    override fun onReadSuccess(value: T) { events += value }
    override fun onReadFailure(cause: ErrorCause) { events += cause }
    override fun onWriteSuccess(response: WriteListener.WriteResponse) { events += response }
    override fun onWriteFailure(cause: ErrorCause) { events += cause }
    fun await(): Any? { awaitUntil { events.isNotEmpty() }; return events.first() }
}

/**
 * A cloud and a device as an app meets them: the SDK initialized against the cloud stand-in, the
 * device (unique id "dev1", password "pw-1") installed behind the Bluetooth shadows, and a
 * connection made by the factory from a secure profile.
 */
class Fixture(model: Model = Model.BEACON_PRO, firmware: String = "2.10.0", forceOldConfigMechanism: Boolean = false,
              configure: StubDevice.() -> Unit = {}) {
    val stubCloud = StubCloud("key-1")
    val record = stubCloud.addDevice("dev1", "pw-1", DeviceType.BEACON, model, firmware)
    val device = StubDevice("00:11:22:33:44:55", "pw-1").apply(configure).install()
    val cloud: KontaktCloud
    val events = mutableListOf<String>()
    val connection: KontaktDeviceConnection

    init {
        KontaktSDK.initialize("key-1")
        KontaktSDK.setApiUrl(stubCloud.url())
        cloud = KontaktCloud.newInstance()
        val profile = SecureProfile.Builder().macAddress(device.address).uniqueId("dev1").model(model)
            .firmwareRevision(firmware).build()
        connection = KontaktDeviceConnectionFactory.create(RuntimeEnvironment.getApplication(), profile, forceOldConfigMechanism,
            object : KontaktDeviceConnection.ConnectionListener {
                override fun onConnectionOpened() { events += "opened" }
                override fun onConnected() { events += "connected" }
                override fun onErrorOccured(status: Int) { events += "error $status" }
                override fun onDisconnected() { events += "disconnected" }
            })
    }

    fun connect() = apply {
        connection.connect()
        awaitUntil { "connected" in events }
    }

    fun close() {
        connection.close()
        stubCloud.close()
    }
}
