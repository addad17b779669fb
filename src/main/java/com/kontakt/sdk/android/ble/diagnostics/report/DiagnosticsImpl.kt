/*
 * Runs a diagnostics session with a gateway over GATT. It asks the device for diagnostics by
 * writing command 0x1, receives notification frames through the characteristic callbacks, and
 * turns each frame into a full DiagnosticsReport for the listener. start or monitorInCycle must
 * run first, because both create the writer and iterator that close and onCharacteristicChanged
 * use. Calling either one again replaces the iterator and drops the values collected so far.
 * Descriptor write results become an Enabled event or an error.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

import android.annotation.TargetApi
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.os.Build

import com.kontakt.sdk.android.ble.connection.GattController
import com.kontakt.sdk.android.ble.connection.KontaktDeviceServiceStore
import com.kontakt.sdk.android.ble.diagnostics.DiagnosticCharacteristicWriter
import com.kontakt.sdk.android.ble.diagnostics.NotificationFrame
import com.kontakt.sdk.android.common.log.Logger
import com.kontakt.sdk.android.common.util.ArrayUtils

import java.util.Timer
import java.util.TimerTask

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class DiagnosticsImpl(private val listener: ReportListener,
                      private val gattController: GattController?,
                      private val serviceStore: KontaktDeviceServiceStore?) : Diagnostics {

    companion object {

        @JvmStatic
        fun newInstance(listener: ReportListener,
                        gattController: GattController?,
                        serviceStore: KontaktDeviceServiceStore?) =
                DiagnosticsImpl(listener, gattController, serviceStore)

        private val TAG = DiagnosticsImpl::class.java.getSimpleName()
    }

    private val timer = Timer()
    private lateinit var diagnosticCharacteristicWriter: DiagnosticCharacteristicWriter
    private lateinit var diagnosticPropertyIterator: DiagnosticPropertyIterator

    override fun start() {
        diagnosticCharacteristicWriter =
                DiagnosticCharacteristicWriter(serviceStore, gattController, listener)
        diagnosticPropertyIterator = DiagnosticPropertyIterator()
        listener.onEvent(EnablingDiagnosticsMode)
        // Requests diagnostics only once, unlike monitorInCycle.
        diagnosticCharacteristicWriter.enableDiagnosticsByCommandByte(0x1)
    }

    override fun monitorInCycle(delay: Long) {
        diagnosticCharacteristicWriter =
                DiagnosticCharacteristicWriter(serviceStore, gattController, listener)
        diagnosticPropertyIterator = DiagnosticPropertyIterator()
        listener.onEvent(EnablingDiagnosticsMode)

        // The task runs at once (initial delay 0) and then every delay milliseconds on the timer's
        // background thread. For example, delay 5000 sends 0x1 at 0 s, 5 s and 10 s, and goes on
        // until close cancels the timer.
        timer.scheduleAtFixedRate(
                object : TimerTask() {
                    override fun run () {
                        Logger.d("$TAG: Sending diagnostics command (0x1) to Gateway...")
                        diagnosticCharacteristicWriter.enableDiagnosticsByCommandByte(0x1)
                    }
                },
                0,
                delay
        )
    }

    override fun close() {
        // After cancel this Timer rejects new tasks, so monitorInCycle cannot schedule again on
        // this instance.
        timer.cancel()
        diagnosticCharacteristicWriter.close()
        gattController?.close()
    }

    override fun onDescriptorWriteFailure(descriptor: BluetoothGattDescriptor)  {
        listener.onError("Error enabling descriptor for diagnostic characteristic")
    }

    override fun onDescriptorWriteSuccess(descriptor: BluetoothGattDescriptor) {
        Logger.d("Enabled diagnostic characteristics correctly")
        listener.onEvent(Enabled)
    }

    override fun onCharacteristicChanged(characteristic: BluetoothGattCharacteristic) {
        Logger.d("Got notification bytes: " + ArrayUtils.bytesToString(characteristic.value))
        val value = characteristic.value
        // Each well-formed notification updates one property, but the report passed on holds
        // every value gathered since the iterator was created.
        val frame = try {
            NotificationFrame.fromRawBytes(value)
        } catch (e: IllegalArgumentException) {
            listener.onError(e.message ?: "Malformed notification frame")
            return
        }
        diagnosticPropertyIterator.initializePropertyFromNotificationFrame(frame)
        val report = diagnosticPropertyIterator.produceReport()
        listener.onDiagnosticsReport(report)
    }
}
