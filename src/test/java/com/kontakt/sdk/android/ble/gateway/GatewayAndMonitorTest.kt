/*
 * Drives a gateway connection through diagnostics, visible-network scans, BLE logging and monitor
 * reads. The connection is built for Model.GATEWAY on firmware 1.4.0 and cast to
 * KontaktNewGatewayConnection. A single Listener class receives every callback into a synchronized
 * list, and tests pick results out by type with all. Malformed frames are pushed with sendRaw.
 * Device flags set through the gateway builder, such as logging, slots, kioccSilent or a removed
 * characteristic, shape what the device answers.
 */
package com.kontakt.sdk.android.ble.gateway

import com.kontakt.sdk.android.Fixture
import com.kontakt.sdk.android.awaitUntil
import com.kontakt.sdk.android.ble.connection.KontaktNewGatewayConnection
import com.kontakt.sdk.android.ble.diagnostics.networks.NetworksFlowStatus
import com.kontakt.sdk.android.ble.diagnostics.networks.NetworksListener
import com.kontakt.sdk.android.ble.diagnostics.networks.VisibleNetwork
import com.kontakt.sdk.android.ble.diagnostics.networks.VisibleNetworkAuthorizationMode
import com.kontakt.sdk.android.ble.diagnostics.report.DiagnosticsFlowStatus
import com.kontakt.sdk.android.ble.diagnostics.report.DiagnosticsReport
import com.kontakt.sdk.android.ble.diagnostics.report.Enabled
import com.kontakt.sdk.android.ble.diagnostics.report.EnablingDiagnosticsMode
import com.kontakt.sdk.android.ble.diagnostics.report.ReportListener
import com.kontakt.sdk.android.ble.logs.BleLog
import com.kontakt.sdk.android.ble.logs.BleLoggingStatus
import com.kontakt.sdk.android.ble.logs.BleLogsListener
import com.kontakt.sdk.android.ble.monitor.readStorage.ReadStorageListener
import com.kontakt.sdk.android.ble.monitor.readStorage.StorageResponse
import com.kontakt.sdk.android.ble.monitor.slotState.MonitorStateListener
import com.kontakt.sdk.android.ble.spec.KontaktDeviceCharacteristic
import com.kontakt.sdk.android.ble.spec.MonitorState
import com.kontakt.sdk.android.common.model.Model
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GatewayAndMonitorTest {

    /**
     * Implements all five listener interfaces so that one object serves every flow. Errors become
     * "error: " strings, and unsupported features become "not supported".
     */
    private class Listener : ReportListener, NetworksListener, BleLogsListener, MonitorStateListener, ReadStorageListener {
        /**
         * A synchronized list keeps callback additions from interleaving with the locked snapshot
         * taken in all.
         */
        val events: MutableList<Any> = Collections.synchronizedList(mutableListOf())
        override fun onDiagnosticsReport(report: DiagnosticsReport) { events += report }
        override fun onEvent(status: DiagnosticsFlowStatus) { events += status }
        override fun onVisibleNetwork(visibleNetwork: VisibleNetwork) { events += visibleNetwork }
        override fun onEvent(status: NetworksFlowStatus) { events += status }
        override fun onBleLog(log: BleLog) { events += log }
        override fun onEvent(status: BleLoggingStatus) { events += status }
        override fun onSlotsStateReceived(state: MonitorState) { events += state }
        override fun onStorageResponseReceived(response: StorageResponse) { events += response }
        override fun onError(message: String) { events += "error: $message" }
        override fun onNotSupported() { events += "not supported" }
        /**
         * Copies the events of type T while holding the list's lock, so later callbacks cannot
         * change the result. The reified type parameter requires the function to be inline.
         */
        inline fun <reified T> all() = synchronized(events) { events.filterIsInstance<T>() }
    }

    /**
     * configure runs on the device before it is installed, so flags set here already hold when the
     * connection is made.
     */
    private fun gateway(configure: device.StubDevice.() -> Unit = {}) = Fixture(Model.GATEWAY, "1.4.0", configure = configure).connect()
    private val Fixture.gateway get() = connection as KontaktNewGatewayConnection

    @Test
    fun diagnosticsReportEveryProperty() {
        val fixture = gateway()
        val listener = Listener()

        fixture.gateway.startDiagnostics(listener)

        // Reports may arrive before provisioning is done, so the wait is for one that has it. The
        // last report is then compared on every property.
        awaitUntil { listener.all<DiagnosticsReport>().any { it.provisioningDone } }
        // The flow status must go from EnablingDiagnosticsMode to Enabled and report nothing else.
        assertEquals(listOf(EnablingDiagnosticsMode, Enabled), listener.all<DiagnosticsFlowStatus>())
        assertEquals(
            DiagnosticsReport(apiConnection = true, eventCollectConnection = true, ipAddress = "192.0.2.10", timeSynchronized = true,
                connectedToWifi = true, connectedToFallbackNetwork = false, mainNetworkVisible = true, mainNetworkRssi = -60,
                fallbackNetworkVisible = false, fallbackNetworkRssi = 0, provisioningDone = true),
            listener.all<DiagnosticsReport>().last(),
        )
        // The first byte claims a 5-byte frame but only 3 bytes arrive. The parser must report
        // this as an error rather than read past the end.
        fixture.device.sendRaw(KontaktDeviceCharacteristic.DIAGNOSTIC_NOTIFICATIONS, byteArrayOf(5, 1, 1))
        awaitUntil { listener.all<String>().isNotEmpty() }
        assertEquals(listOf("error: Notification frame length 5 exceeds available data: 3 bytes"), listener.all<String>())
        fixture.close()
    }

    @Test
    fun diagnosticsStartedAgainOnOneConnectionReportAgain() {
        val fixture = gateway()
        val listener = Listener()
        fixture.gateway.startDiagnostics(listener)
        awaitUntil { listener.all<DiagnosticsReport>().any { it.provisioningDone } }
        // Clearing the events makes the wait below depend only on reports from the second start.
        listener.events.clear()

        fixture.gateway.startDiagnostics(listener)

        awaitUntil { listener.all<DiagnosticsReport>().any { it.provisioningDone } }
        fixture.close()
    }

    @Test
    fun diagnosticsInCycleAskAgainAndAgain() {
        val fixture = gateway()
        val listener = Listener()

        fixture.gateway.monitorDiagnosticsInCycle(listener, 300)

        // Two provisioned reports show that the cycle asked the device again without another call
        // from the test.
        awaitUntil { listener.all<DiagnosticsReport>().count { it.provisioningDone } >= 2 }
        fixture.close()
    }

    @Test
    fun diagnosticsOnADeviceWithoutThemAreNotSupported() {
        // Removing the notification characteristic makes startDiagnostics end in onNotSupported
        // rather than onError.
        val fixture = gateway { without(KontaktDeviceCharacteristic.DIAGNOSTIC_NOTIFICATIONS) }
        val listener = Listener()

        fixture.gateway.startDiagnostics(listener)

        awaitUntil { "not supported" in listener.events }
        fixture.close()
    }

    @Test
    fun visibleNetworksAreReportedAndAShortFrameIsAnError() {
        val fixture = gateway()
        val listener = Listener()

        fixture.gateway.startVisibleNetworkObservation(60_000, listener)
        // Both networks must arrive before the malformed frame is sent, so the error cannot cut
        // the list short.
        awaitUntil { listener.all<VisibleNetwork>().size == 2 }
        fixture.device.sendRaw(KontaktDeviceCharacteristic.DIAGNOSTIC_NOTIFICATIONS, byteArrayOf(5, 0, 1))

        awaitUntil { listener.all<String>().isNotEmpty() }
        assertEquals(
            listOf(VisibleNetwork(-55, VisibleNetworkAuthorizationMode.WPA2_PSK, "office"), VisibleNetwork(-80, VisibleNetworkAuthorizationMode.OPEN, "guest")),
            listener.all<VisibleNetwork>(),
        )
        // This is the same length check as in diagnostics, here on the visible-networks flow.
        assertEquals(listOf("error: Notification frame length 5 exceeds available data: 3 bytes"), listener.all<String>())
        fixture.close()
    }

    @Test
    fun bleLoggingDeliversLogsUntilStopped() {
        val fixture = gateway()
        val listener = Listener()

        fixture.gateway.startBleLogging(listener)
        awaitUntil { listener.all<BleLog>().size == 2 }
        // Stopping adds DisablingBleLogging and Disabled after the two start statuses. The device
        // flag is awaited separately below.
        fixture.gateway.stopBleLogging(listener)

        assertEquals(listOf("boot", "sensor ready"), listener.all<BleLog>().map { it.log })
        assertEquals(
            listOf(BleLoggingStatus.EnablingBleLogging, BleLoggingStatus.Enabled, BleLoggingStatus.DisablingBleLogging, BleLoggingStatus.Disabled),
            listener.all<BleLoggingStatus>(),
        )
        awaitUntil { !fixture.device.logging }
        fixture.close()
    }

    @Test
    fun loggingStartsAgainAfterTheConnectionIsClosedAndOpened() {
        val fixture = gateway()
        fixture.gateway.startBleLogging(Listener())
        awaitUntil { fixture.device.logging }
        // The same connection object is closed and reconnected. The events are cleared so that
        // connect waits for a new "connected" event. The device flag is reset so that the second
        // start must turn logging on again.
        fixture.connection.close()
        awaitUntil { "disconnected" in fixture.events }
        fixture.device.logging = false
        fixture.events.clear()
        fixture.connect()
        val listener = Listener()

        fixture.gateway.startBleLogging(listener)

        awaitUntil { listener.all<BleLog>().size == 2 }
        fixture.close()
    }

    @Test
    fun stoppingLoggingOnANewConnectionStillReachesTheDevice() {
        // The device starts with logging already on. Stopping on a fresh connection that never
        // started logging must still switch it off.
        val fixture = gateway { logging = true }

        fixture.gateway.stopBleLogging(Listener())

        awaitUntil { !fixture.device.logging }
        fixture.close()
    }

    @Test
    fun monitorSlotStateIsDecodedFromCbor() {
        val fixture = gateway()
        val listener = Listener()

        fixture.gateway.readMonitorSlotState("dev1", listener)

        awaitUntil { listener.events.isNotEmpty() }
        // single fails if more than one event arrived. The slot state must decode from CBOR into
        // mid 1800, probe 0 at 21.5 and probe 1 with serial "probe-1".
        val state = listener.events.single() as MonitorState
        assertEquals(1800, state.mid)
        assertEquals(21.5f, state.slots.temperatureProbe0!!.value)
        assertEquals("probe-1", state.slots.temperatureProbe1!!.serialNumber)
        fixture.close()
    }

    @Test
    fun monitorErrorsReachTheListener() {
        // With slots set to null, the read must end in an error whose message starts with "Error
        // processing CBOR data".
        val fixture = gateway { slots = null }
        val listener = Listener()

        fixture.gateway.readMonitorSlotState("dev1", listener)
        awaitUntil { listener.events.isNotEmpty() }
        // A second gateway without the KIOCC characteristic must report "No characteristic".
        val noKiocc = gateway { without(KontaktDeviceCharacteristic.KIOCC) }
        val second = Listener()
        noKiocc.gateway.readMonitorSlotState("dev1", second)

        assertTrue(listener.events.single().toString(), listener.events.single().toString().startsWith("error: Error processing CBOR data"))
        assertEquals(listOf("error: No characteristic"), second.events)
        fixture.close()
        noKiocc.close()
    }

    @Test
    fun aKioccRequestWithoutAnswerTimesOut() {
        // The device accepts the KIOCC request but never answers, so the listener receives a
        // Timeout error.
        val fixture = gateway { kioccSilent = true }
        val listener = Listener()

        fixture.gateway.readMonitorStorage("dev1", 0, 4, 1, 100, listener)

        awaitUntil { listener.events.isNotEmpty() }
        assertEquals(listOf("error: Timeout"), listener.events)
        fixture.close()
    }

    @Test
    fun monitorStorageIsReadInTheRequestedRange() {
        val fixture = gateway()
        val listener = Listener()

        // Asks for storage from 2 to 6 with read token 7. Four bytes, 3 to 6, must come back, and
        // the response must echo 7 as readToken and carry 8 as token.
        fixture.gateway.readMonitorStorage("dev1", 2, 6, 7, 100, listener)

        awaitUntil { listener.events.isNotEmpty() }
        val response = listener.events.single() as StorageResponse
        assertEquals(listOf<Byte>(3, 4, 5, 6), response.data!!.toList())
        assertEquals(8L, response.token)
        assertEquals(7L, response.readToken)
        fixture.close()
    }
}
