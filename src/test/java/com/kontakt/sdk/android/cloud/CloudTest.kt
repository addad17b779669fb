/*
 * Drives the SDK's KontaktCloud client against StubCloud, a local HTTP server whose in-memory
 * devices and recorded requests the assertions read back. setUp builds a fresh server with the
 * same two devices and a client pointed at it, and tearDown shuts the server down. Most endpoints
 * are exercised in the callback, blocking and suspending forms, with Result turning a callback
 * into a value the test can wait for.
 */
package com.kontakt.sdk.android.cloud

import android.util.Base64
import cloud.StubCloud
import com.kontakt.sdk.android.awaitUntil
import com.kontakt.sdk.android.ble.security.SecureFormat
import com.kontakt.sdk.android.cloud.exception.KontaktCloudException
import com.kontakt.sdk.android.cloud.response.CloudCallback
import com.kontakt.sdk.android.cloud.response.CloudError
import com.kontakt.sdk.android.cloud.response.CloudHeaders
import com.kontakt.sdk.android.cloud.response.paginated.Devices
import com.kontakt.sdk.android.common.KontaktSDK
import com.kontakt.sdk.android.common.model.Config
import com.kontakt.sdk.android.common.model.DeploymentStatus
import com.kontakt.sdk.android.common.model.DeviceRange
import com.kontakt.sdk.android.common.model.DeviceStatus
import com.kontakt.sdk.android.common.model.DeviceStatusType
import com.kontakt.sdk.android.common.model.DeviceType
import com.kontakt.sdk.android.common.model.Model
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CloudTest {

    private lateinit var stub: StubCloud
    private lateinit var cloud: KontaktCloud

    @Before
    fun setUp() {
        stub = StubCloud("key-1")
        // The beacon's pending config holds major 5, which StubCloud seals into a secure request.
        // The gateway keeps the default empty map, which still counts as a config because only
        // null is skipped.
        stub.addDevice("abc1", "pass-1", DeviceType.BEACON, Model.BEACON_PRO, "2.11.0").pendingConfig = mutableMapOf("major" to 5)
        stub.addDevice("gw01", "pass-2", DeviceType.GATEWAY, Model.GATEWAY, "1.4.0")
        cloud = cloudFor("key-1")
    }

    @After
    fun tearDown() = stub.close()

    /**
     * Sets the key and the server URL before newInstance. The wrong-key test uses this to reach
     * the stub's 401 branch, which runs before any endpoint is matched.
     */
    private fun cloudFor(apiKey: String): KontaktCloud {
        KontaktSDK.initialize(apiKey)
        KontaktSDK.setApiUrl(stub.url())
        return KontaktCloud.newInstance()
    }

    /**
     * Collects one callback outcome. await polls through awaitUntil until either field is set and
     * returns this Result, so a call chain can end in value!! or error!!.
     */
    private class Result<T> : CloudCallback<T> {
        var value: T? = null
        var error: CloudError? = null
        override fun onSuccess(response: T, headers: CloudHeaders) { value = response }
        override fun onError(error: CloudError) { this.error = error }
        fun await() = apply { awaitUntil { value != null || error != null } }
    }

    @Test
    fun devicesAreFetchedByIdInEveryForm() {
        val async = Result<Devices>().also { cloud.devices().fetch().withIds("abc1", "gw01").execute(it) }.await().value!!
        val blocking = cloud.devices().fetch().withIds("abc1").execute()
        val suspending = runBlocking { cloud.devices().fetch().withIds("gw01").executeSuspending() }

        assertEquals(listOf("abc1", "gw01"), async.content.map { it.uniqueId })
        assertEquals(Model.BEACON_PRO, blocking.content[0].model)
        assertEquals("2.11.0", blocking.content[0].firmware)
        assertEquals("abc1", blocking.content[0].config.uniqueId)
        assertEquals(DeviceType.GATEWAY, suspending.content[0].deviceType)
    }

    @Test
    fun credentialsGiveTheDevicePassword() {
        val credentials = Result<com.kontakt.sdk.android.cloud.response.paginated.CredentialsList>()
            .also { cloud.devices().credentials("gw01").execute(it) }.await().value!!

        assertEquals("pass-2", credentials.content[0].password)
    }

    @Test
    fun pendingConfigsCarryASecureRequestSealedWithTheDevicePassword() {
        val configs = Result<com.kontakt.sdk.android.cloud.response.paginated.Configs>()
            .also { cloud.configs().readAll().withIds("abc1", "gw01").execute(it) }.await().value!!

        // Two entries come back, because gw01's pending map is empty, not null. abc1 comes first
        // since the stub keeps the order of the ids, and its major comes from the map spread into
        // the config JSON.
        assertEquals(2, configs.content.size)
        assertEquals(5, configs.content[0].major)
        // The secure request arrives as Base64 and opens with the beacon's password; its first
        // byte is the request type.
        val request = SecureFormat.open("pass-1", Base64.decode(configs.content[0].secureRequest, Base64.DEFAULT))
        assertEquals(SecureFormat.CONFIG, request[0])
    }

    @Test
    fun deviceRangesCountDevicesOfTheTypeAndStatus() {
        val ranges = cloud.devices().range().deviceType(DeviceType.BEACON).deploymentStatus(DeploymentStatus.DEPLOYED)
            .ranges("1.0.0-2.10.9", "2.11.0-3.0.0").groupBy("firmware").execute()

        assertEquals(listOf("firmware"), ranges.groupBy)
        // Only abc1 is a deployed beacon, with firmware 2.11.0, and the stub treats both bounds as
        // inclusive. That gives 0 in 1.0.0-2.10.9 and 1 in 2.11.0-3.0.0; groupBy is echoed back
        // unchanged.
        assertEquals(listOf(DeviceRange(0, "1.0.0-2.10.9"), DeviceRange(1, "2.11.0-3.0.0")), ranges.ranges)
    }

    @Test
    fun statusReportIsPosted() {
        cloud.devices().updateStatus().statuses(DeviceStatus("gw01", "2024-01-31T10:15:30Z", DeviceStatusType.INFO, "booted")).execute()

        // StubCloud keeps each posted status only after finding its device, so single() also
        // asserts that exactly one report arrived.
        assertEquals("booted", stub.statusReports.single().get("message").asString)
    }

    @Test
    fun secureResponsesAreUploadedAndSynced() {
        val answer = Base64.encodeToString(SecureFormat.answer("pass-1", SecureFormat.RESPONSE_OK, ByteArray(0)), Base64.NO_WRAP)
        val config = Config.Builder().uniqueId("abc1").secureResponse(answer).secureResponseTime(1700000000L).build()

        // Without deviceType, the stub answers 200, stores the answer and clears abc1's pending
        // config. The sync then posts the same answer with deviceType, finds nothing pending and
        // gets 204, which reaches the test as null.
        cloud.devices().applySecureConfigs(config).execute()
        val synced = cloud.devices().syncSecureResponses(config).forDeviceType(DeviceType.BEACON).execute()

        assertEquals(listOf(answer, answer), stub.device("abc1").secureResponses)
        assertNull(synced)
        // The stub parses a clone of the body, so the recorded sync request still holds it, with
        // deviceType as the first form field.
        assertTrue(stub.requests.last().body.readUtf8().startsWith("deviceType=BEACON&uniqueId=abc1"))
    }

    @Test
    fun errorsCarryTheServerMessageInEveryForm() {
        try {
            cloud.devices().fetch().withIds("nope").execute()
            fail()
        } catch (e: KontaktCloudException) {
            assertEquals("Unknown device: nope", e.message)
        }
        val error = Result<Devices>().also { cloud.devices().fetch().withIds("nope").execute(it) }.await().error!!
        assertEquals(404, error.status)
        assertEquals("Unknown device: nope", error.message)
        try {
            // A client built with another key gets the 401 from StubCloud's key check, even for
            // the existing abc1.
            runBlocking { cloudFor("wrong").devices().credentials("abc1").executeSuspending() }
            fail()
        } catch (e: KontaktCloudException) {
            assertEquals("Missing or wrong Api-Key", e.message)
        }
    }

    @Test
    fun emptyResponseRequestsReportErrorsInEveryForm() {
        val unknown = DeviceStatus("nope", "2024-01-31T10:15:30Z", DeviceStatusType.ERROR, "x")
        try {
            // The stub's device lookup throws before any report is stored, so the 404 surfaces
            // even though a successful status post has no body.
            cloud.devices().updateStatus().statuses(unknown).execute()
            fail()
        } catch (e: KontaktCloudException) {
            assertEquals("Unknown device: nope", e.message)
        }
        try {
            runBlocking { cloud.devices().updateStatus().statuses(unknown).executeSuspending() }
            fail()
        } catch (e: KontaktCloudException) {
            assertEquals("Unknown device: nope", e.message)
        }
    }

    @Test
    fun everyRequestCarriesTheCommonHeadersAndEncodesPipes() {
        Result<Devices>().also { cloud.devices().fetch().withIds("a|b").execute(it) }.await()

        val request = stub.requests.last()
        assertEquals("key-1", request.getHeader("Api-Key"))
        assertEquals("application/vnd.com.kontakt+json;version=10", request.getHeader("Accept"))
        assertEquals("sdk-7.1.16-Android-35", request.getHeader("x-kontakt-agent"))
        // The pipe must arrive percent-encoded as %7C. The request line doubles as the failure
        // message, so a mismatch shows the actual URL.
        assertTrue(request.requestLine, request.requestLine.contains("uniqueId=a%7Cb"))
    }
}
