/*
 * Runs a diagnostics session with a gateway over Bluetooth GATT. start and monitorInCycle each
 * build a fresh writer and property iterator, signal the listener, and write command byte 1,
 * either once or repeatedly on a timer. Each characteristic notification is parsed into a frame
 * and folded into the iterator, and the resulting full report goes to the listener. The timer
 * stops on close or once a report counts as complete, and close also closes the writer and the
 * GATT controller.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

import android.annotation.TargetApi
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.os.Build
import android.util.Log
import com.kontakt.sdk.android.ble.connection.GattController
import com.kontakt.sdk.android.ble.connection.KontaktDeviceServiceStore
import com.kontakt.sdk.android.ble.diagnostics.DiagnosticCharacteristicWriter
import com.kontakt.sdk.android.ble.diagnostics.NotificationFrame
import com.kontakt.sdk.android.common.log.Logger
import com.kontakt.sdk.android.common.util.ArrayUtils
import java.util.Timer
import java.util.TimerTask

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class DiagnosticsImpl(
    private val listener: ReportListener,
    private val gattController: GattController?,
    private val serviceStore: KontaktDeviceServiceStore?
) : Diagnostics {

    /**
     * Set in start or monitorInCycle; close and the timer task both use it, so one of those must
     * run first.
     */
    private lateinit var diagnosticCharacteristicWriter: DiagnosticCharacteristicWriter
    private lateinit var diagnosticPropertyIterator: DiagnosticPropertyIterator
    /**
     * One timer per instance; once cancelled, by close or by a complete report, a Java Timer
     * accepts no further scheduling.
     */
    private val timer = Timer()

    override fun start() {
        diagnosticCharacteristicWriter = DiagnosticCharacteristicWriter(
            serviceStore,
            gattController,
            listener
        )
        // A new iterator discards values gathered earlier, so reports start again from defaults.
        diagnosticPropertyIterator = DiagnosticPropertyIterator()
        listener.onEvent(EnablingDiagnosticsMode)
        // 0x1 is the diagnostics command sent to the gateway
        diagnosticCharacteristicWriter.enableDiagnosticsByCommandByte(1)
    }

    override fun monitorInCycle(delay: Long) {
        diagnosticCharacteristicWriter = DiagnosticCharacteristicWriter(
            serviceStore,
            gattController,
            listener
        )
        diagnosticPropertyIterator = DiagnosticPropertyIterator()
        listener.onEvent(EnablingDiagnosticsMode)
        // An initial delay of 0 sends the first command at once, then every delay milliseconds;
        // with delay 1000, sends happen at 0, 1000, 2000 ms and so on.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                Logger.d("$TAG: Sending diagnostics command (0x1) to Gateway...")
                diagnosticCharacteristicWriter.enableDiagnosticsByCommandByte(1)
            }
        }, 0, delay)
    }

    override fun close() {
        // Cancelling the timer first stops further command writes before the writer is closed.
        timer.cancel()
        diagnosticCharacteristicWriter.close()
        gattController?.close()
    }

    override fun onDescriptorWriteFailure(descriptor: BluetoothGattDescriptor) {
        listener.onError("Error enabling descriptor for diagnostic characteristic")
    }

    override fun onDescriptorWriteSuccess(descriptor: BluetoothGattDescriptor) {
        Log.d(TAG, "Enabled diagnostic characteristics correctly")
        listener.onEvent(Enabled)
    }

    override fun onCharacteristicChanged(characteristic: BluetoothGattCharacteristic) {
        Log.d(TAG, "Got notification bytes: ${ArrayUtils.bytesToString(characteristic.value)}")
        // Requires start or monitorInCycle first; otherwise the lateinit iterator throws. Every
        // well-formed notification produces a full, possibly partial, report for the listener; a
        // malformed one is reported as an error.
        val frame = try {
            NotificationFrame.fromRawBytes(characteristic.value)
        } catch (e: IllegalArgumentException) {
            listener.onError(e.message ?: "Malformed notification frame")
            return
        }
        // Frames with an unknown command byte are only logged, yet a report is still produced
        // below.
        diagnosticPropertyIterator.initializePropertyFromNotificationFrame(frame)
        val report = diagnosticPropertyIterator.produceReport()
        listener.onDiagnosticsReport(report)
        // Stops the cyclic resend once the report passes the completeness check; after a plain
        // start there is no scheduled task to stop.
        if (isReportComplete(report)) {
            timer.cancel()
        }
    }

    companion object {
        private val TAG = DiagnosticsImpl::class.java.simpleName

        @JvmStatic
        fun newInstance(listener: ReportListener, gattController: GattController?, serviceStore: KontaktDeviceServiceStore?): DiagnosticsImpl {
            return DiagnosticsImpl(listener, gattController, serviceStore)
        }
    }
}
