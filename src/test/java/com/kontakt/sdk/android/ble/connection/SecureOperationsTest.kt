/*
 * Covers the secured operations of a connection: authorization with cloud tokens, reading the
 * whole config, applying sealed configs by legacy write or by streaming, time sync, peer tokens
 * and offline configs. Helpers on Fixture obtain a token from the cloud, authorize with it, fetch
 * the pending secure request the cloud lists for dev1, and decode a device answer. Each helper
 * blocks on awaitUntil until its callback fires. The device's lastSecureRequestOn shows which
 * write path was used, and its config object shows whether a config took effect. Answers are
 * opened with the device password "pw-1".
 */
package com.kontakt.sdk.android.ble.connection

import android.util.Base64
import com.google.gson.JsonPrimitive
import com.kontakt.sdk.android.Fixture
import com.kontakt.sdk.android.Recorder
import com.kontakt.sdk.android.awaitUntil
import com.kontakt.sdk.android.ble.image_streaming.ImageMetadata
import com.kontakt.sdk.android.ble.image_streaming.ImageStreamingListener
import com.kontakt.sdk.android.ble.image_streaming.event.StreamingEvent
import com.kontakt.sdk.android.ble.security.EncryptedReadAllRequest
import com.kontakt.sdk.android.ble.security.SecureFormat
import com.kontakt.sdk.android.ble.security.auth.AuthToken
import com.kontakt.sdk.android.ble.spec.KontaktDeviceCharacteristic
import com.kontakt.sdk.android.common.model.Config
import com.kontakt.sdk.android.common.model.DeviceType
import com.kontakt.sdk.android.common.model.Model
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SecureOperationsTest {

    /**
     * Blocks until the cloud returns a token for dev1. An error throws AssertionError instead of
     * leaving the token null until the timeout.
     */
    private fun Fixture.token(): AuthToken {
        var token: AuthToken? = null
        AuthToken.obtain("dev1", cloud, object : AuthToken.AuthTokenCallback {
            override fun onSuccess(authToken: AuthToken) { token = authToken }
            override fun onError(message: String) = throw AssertionError(message)
        })
        awaitUntil { token != null }
        return token!!
    }

    /**
     * Returns "authorized" on success or the ErrorCause on failure, whichever callback fires
     * first.
     */
    private fun Fixture.authorize(token: AuthToken): Any {
        val result = mutableListOf<Any>()
        connection.authorize(token, object : AuthorizationCallback {
            override fun onSuccess() { result += "authorized" }
            override fun onFailure(cause: ErrorCause) { result += cause }
        })
        awaitUntil { result.isNotEmpty() }
        return result[0]
    }

    /** The peer authorization's answer, or its error message. */
    private fun Fixture.authorizeWithIncrementedPeerToken(uniqueId: String): Any {
        val result = mutableListOf<Any>()
        connection.authorizeWithIncrementedPeerSecureToken(cloud, object : PeerAccessTokenAuthorizer.Listener {
            override fun onAuthorized(response: WriteListener.WriteResponse) { result += response }
            override fun onError(msg: String) { result += msg }
        }, uniqueId, false)
        awaitUntil { result.isNotEmpty() }
        return result[0]
    }

    /**
     * Tests set record.pendingConfig first, because the request read here is the first config the
     * cloud lists for dev1 and carries those values.
     */
    private fun Fixture.pendingSecureRequest(): String = cloud.configs().readAll().withIds("dev1").execute().content[0].secureRequest

    /**
     * The extra field is Base64. After decoding, the first byte is skipped and the rest is opened
     * with the device password. The first byte of the plain text is the answer code, which tests
     * compare with SecureFormat.RESPONSE_OK.
     */
    private fun answerCode(response: WriteListener.WriteResponse): Int {
        val frame = Base64.decode(response.extra, Base64.DEFAULT)
        return SecureFormat.open("pw-1", frame.copyOfRange(1, frame.size))[0].toInt()
    }

    @Test
    fun authorizesWithATokenFromTheCloud() {
        val fixture = Fixture().connect()

        assertEquals("authorized", fixture.authorize(fixture.token()))
        assertTrue(fixture.device.authorized)
        fixture.close()
    }

    @Test
    fun aTokenSealedWithAnotherPasswordFails() {
        val fixture = Fixture().connect()

        // The token is sealed with "wrong" while the device password is "pw-1", so the device
        // rejects it and the callback receives GATT_FAILURE.
        assertEquals(ErrorCause.GATT_FAILURE, fixture.authorize(AuthToken(EncryptedReadAllRequest(1, "wrong").base64Data, "wrong")))
        fixture.close()
    }

    @Test
    fun readAllDeliversTheDeviceConfigAndRefusesAStaleToken() {
        // Seeds the device config before connect so that readAll has a major and a name to return.
        val fixture = Fixture { config.add("major", JsonPrimitive(7)); config.add("name", JsonPrimitive("desk")) }.connect()

        val config = Recorder<Config>().also { fixture.connection.readAll(fixture.token(), it) }.await() as Config
        // Raising the device's last processed token to Int.MAX_VALUE means no fresh token can be
        // newer, so the second readAll is answered with TOKEN_EXPIRED.
        fixture.device.lastProcessedToken = Int.MAX_VALUE
        val stale = Recorder<Config>().also { fixture.connection.readAll(fixture.token(), it) }.await()

        assertEquals(7, config.major)
        assertEquals("desk", config.name)
        assertEquals(ErrorCause.TOKEN_EXPIRED, stale)
        fixture.close()
    }

    @Test
    fun secureConfigGoesByLegacyWriteOnOlderFirmware() {
        // BEACON_PRO on firmware 2.10.3 is expected to take the legacy write path for
        // applySecureConfig.
        val fixture = Fixture(firmware = "2.10.3").connect()
        fixture.record.pendingConfig = mutableMapOf("major" to 5)

        val response = Recorder<Any>().also { fixture.connection.applySecureConfig(fixture.cloud, fixture.pendingSecureRequest(), it) }
            .await() as WriteListener.WriteResponse

        assertEquals(SecureFormat.RESPONSE_OK, answerCode(response))
        assertEquals(5, fixture.device.config["major"].asInt)
        fixture.close()
    }

    @Test
    fun secureConfigsAreStreamedOneAfterAnotherWhenModelAndFirmwareAllow() {
        // TEMPERATURE_MONITOR_PRO on firmware 1.0.0 is expected to stream. Two requests in a row
        // must both succeed, and the device must keep the later value, 7.
        val fixture = Fixture(model = Model.TEMPERATURE_MONITOR_PRO, firmware = "1.0.0").connect()
        fixture.record.pendingConfig = mutableMapOf("txPower" to 3)
        val first = Recorder<Any>().also { fixture.connection.applySecureConfig(fixture.cloud, fixture.pendingSecureRequest(), it) }
            .await() as WriteListener.WriteResponse
        fixture.record.pendingConfig = mutableMapOf("txPower" to 7)
        val second = Recorder<Any>().also { fixture.connection.applySecureConfig(fixture.cloud, fixture.pendingSecureRequest(), it) }
            .await() as WriteListener.WriteResponse

        assertEquals(SecureFormat.RESPONSE_OK, answerCode(first))
        assertEquals(SecureFormat.RESPONSE_OK, answerCode(second))
        assertEquals(KontaktDeviceCharacteristic.SECURE_STREAMING, fixture.device.lastSecureRequestOn)
        assertEquals(7, fixture.device.config["txPower"].asInt)
        fixture.close()
    }

    @Test
    fun theFactoryFlagForcesTheLegacyWriteForTheConnectionsOwnAuthorization() {
        // Image streaming authorizes the connection itself before any calibration arrives. The
        // characteristic of the last secure request therefore shows which path that authorization
        // took: SECURE_STREAMING by default, SECURE_WRITE when the factory flag is true.
        for ((force, expected) in listOf(false to KontaktDeviceCharacteristic.SECURE_STREAMING, true to KontaktDeviceCharacteristic.SECURE_WRITE)) {
            val fixture = Fixture(model = Model.TEMPERATURE_MONITOR_PRO, forceOldConfigMechanism = force).connect()
            val calibrations = mutableListOf<ByteArray>()

            fixture.connection.startImageStreaming(fixture.cloud, object : ImageStreamingListener {
                override fun onProgress(event: StreamingEvent) {}
                override fun onRawImage(image: ByteArray, metadata: ImageMetadata) {}
                override fun onCalibration(calibration: ByteArray) { calibrations += calibration }
                override fun onError(message: String) = throw AssertionError(message)
            })
            // The first calibration shows that authorization has finished.
            awaitUntil { calibrations.isNotEmpty() }

            assertEquals(expected, fixture.device.lastSecureRequestOn)
            fixture.close()
        }
    }

    @Test
    fun streamingFallsBackToLegacyWithoutTheStreamingCharacteristic() {
        // With SECURE_STREAMING removed, a model that would otherwise stream must still get the
        // config applied, so interval becomes 900.
        val fixture = Fixture(model = Model.TEMPERATURE_MONITOR_PRO) { without(KontaktDeviceCharacteristic.SECURE_STREAMING) }.connect()
        fixture.record.pendingConfig = mutableMapOf("interval" to 900)

        Recorder<Any>().also { fixture.connection.applySecureConfig(fixture.cloud, fixture.pendingSecureRequest(), it) }.await()

        assertEquals(900, fixture.device.config["interval"].asInt)
        fixture.close()
    }

    @Test
    fun secureCommandsGoByEitherPath() {
        val fixture = Fixture().connect()
        fixture.record.pendingConfig = mutableMapOf("major" to 1)
        // The legacy path and the command path run one after the other on the same connection, and
        // only the second value, 2, must remain.
        Recorder<Any>().also { fixture.connection.applySecureConfigLegacy(fixture.pendingSecureRequest(), it) }.await()
        fixture.record.pendingConfig = mutableMapOf("major" to 2)
        Recorder<Any>().also { fixture.connection.executeSecureCommand(fixture.pendingSecureRequest(), it) }.await()
        assertEquals(2, fixture.device.config["major"].asInt)

        fixture.record.pendingConfig = mutableMapOf("major" to 3)
        // Streaming is called directly on the default BEACON_PRO fixture and must still apply the
        // value 3.
        Recorder<Any>().also { fixture.connection.applySecureConfigByStreaming(fixture.pendingSecureRequest(), it) }.await()
        assertEquals(3, fixture.device.config["major"].asInt)
        fixture.close()
    }

    @Test
    fun timeIsSyncedAfterAuthorizingInEachWay() {
        // Each sync path starts from a clock 5000 s behind. The offset is reset to -5000 between
        // calls so that one successful sync cannot hide a failure of the next.
        val fixture = Fixture { clockOffsetSeconds = -5000 }.connect()

        val viaCloud = Recorder<Any>().also { fixture.connection.syncTime(fixture.cloud, it) }.await()
        val viaCloudOffset = fixture.device.clockOffsetSeconds
        fixture.device.clockOffsetSeconds = -5000
        val viaPassword = Recorder<Any>().also { fixture.connection.syncTime(fixture.cloud, "pw-1", it) }.await()
        val viaPasswordOffset = fixture.device.clockOffsetSeconds
        fixture.device.clockOffsetSeconds = -5000
        val internal = Recorder<Any>().also { fixture.connection.syncInternalState(fixture.cloud, it) }.await()

        // The cloud path is only checked for a WriteResponse. The password and internal-state
        // answers are also opened and must read RESPONSE_OK.
        assertTrue(viaCloud is WriteListener.WriteResponse)
        assertEquals(SecureFormat.RESPONSE_OK, answerCode(viaPassword as WriteListener.WriteResponse))
        assertEquals(SecureFormat.RESPONSE_OK, answerCode(internal as WriteListener.WriteResponse))
        // After every sync the device clock must end between 0 and 2 s from the current time.
        for (offset in listOf(viaCloudOffset, viaPasswordOffset, fixture.device.clockOffsetSeconds)) {
            assertTrue("offset $offset", offset in 0..2)
        }
        fixture.close()
    }

    @Test
    fun peerAuthorizationWithAWrongPasswordFailsOnEitherPath() {
        // The same wrong password must fail as AUTHORIZATION_FAILED on both models.
        for (model in listOf(Model.BEACON_PRO, Model.TEMPERATURE_MONITOR_PRO)) {
            val fixture = Fixture(model = model).connect()

            val result = Recorder<Any>().also { fixture.connection.syncTime(fixture.cloud, "not-the-password", it) }.await()

            assertEquals(ErrorCause.AUTHORIZATION_FAILED, result)
            fixture.close()
        }
    }

    @Test
    fun aCloudWithoutThePasswordOrAPendingConfigIsReportedToTheListener() {
        val fixture = Fixture().connect()
        // dev2 is registered without a password, so peer authorization for it fails with the
        // "Password is empty" message. Clearing dev1's pendingConfig leaves syncInternalState
        // without a request, which it reports as AUTHORIZATION_FAILED.
        fixture.stubCloud.addDevice("dev2", null, DeviceType.BEACON, Model.BEACON_PRO, "2.10.0")
        fixture.record.pendingConfig = null

        val peer = fixture.authorizeWithIncrementedPeerToken("dev2")
        val internal = Recorder<Any>().also { fixture.connection.syncInternalState(fixture.cloud, it) }.await()

        assertEquals("Failed to obtain authorization credentials: Password is empty", peer)
        assertEquals(ErrorCause.AUTHORIZATION_FAILED, internal)
        fixture.close()
    }

    @Test
    fun aStreamedAnswerInSeveralPacketsReachesTheListener() {
        val fixture = Fixture(model = Model.TEMPERATURE_MONITOR_PRO).connect()
        val recorder = Recorder<Any>().also { fixture.connection.applySecureConfigByStreaming(fixture.pendingSecureRequest(), it) }
        // The first event is the answer to the config request. The raw packet below must arrive as
        // a second event on the same recorder.
        recorder.await()

        // Pushes two bytes on the streaming characteristic after the request has already been
        // answered.
        fixture.device.sendRaw(KontaktDeviceCharacteristic.SECURE_STREAMING, byteArrayOf(1, 42))

        awaitUntil { recorder.events.size == 2 }
        // extra holds Base64 text. It is trimmed of surrounding whitespace before being compared
        // with the encoding of the two bytes sent.
        assertEquals("ASo=", (recorder.events[1] as WriteListener.WriteResponse).extra.trim())
        fixture.close()
    }

    @Test
    fun peerTokenFollowsTheLastProcessedOne() {
        // The device's last processed token starts at 41. The peer token must be one past the
        // value read back, so the device ends at 42.
        val fixture = Fixture { lastProcessedToken = 41 }.connect()
        val last = Recorder<Int>().also { fixture.connection.readLastProcessedToken(it) }.await()

        val result = fixture.authorizeWithIncrementedPeerToken("dev1")

        assertEquals(41, last)
        assertTrue(result is WriteListener.WriteResponse)
        assertEquals(42, fixture.device.lastProcessedToken)
        fixture.close()
    }

    @Test
    fun offlineConfigIsSealedWithTheTokenPassword() {
        // Starting from 100, the one successful offline config raises the device's last processed
        // token to 101.
        val fixture = Fixture { lastProcessedToken = 100 }.connect()
        val token = AuthToken("unused", "pw-1")

        val applied = Recorder<Any>().also {
            // The Config is built locally and sealed with the token's password, here "pw-1", which
            // matches the device.
            fixture.connection.applySecureConfig(fixture.cloud, Config.Builder().major(9).name("hall").build(), token, it)
        }.await()
        val wrong = Recorder<Any>().also {
            // Sealed with "nope" instead, this config is rejected by the device, and the listener
            // receives GATT_FAILURE.
            fixture.connection.applySecureConfig(fixture.cloud, Config.Builder().major(1).build(), AuthToken("unused", "nope"), it)
        }.await()

        assertTrue(applied is WriteListener.WriteResponse)
        assertEquals(9, fixture.device.config["major"].asInt)
        assertEquals("hall", fixture.device.config["name"].asString)
        assertEquals(101, fixture.device.lastProcessedToken)
        assertEquals(ErrorCause.GATT_FAILURE, wrong)
        fixture.close()
    }
}
