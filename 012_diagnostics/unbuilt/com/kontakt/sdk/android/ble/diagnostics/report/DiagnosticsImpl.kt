/*
 * Drives a device's diagnostics session over GATT and turns its notifications into reports for a
 * ReportListener. start builds the writer and the property iterator, announces
 * EnablingDiagnosticsMode and writes the mode byte. If that write succeeds, it enables
 * notifications on the diagnostic characteristic one second later on the main looper. The
 * descriptor-write callbacks report Enabled or an error, and each changed characteristic feeds one
 * frame to the iterator until a full report is ready. start must run before
 * onCharacteristicChanged, because both lateinit fields are set only there.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

import android.annotation.TargetApi
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.kontakt.sdk.android.ble.connection.GattController
import com.kontakt.sdk.android.ble.connection.KontaktDeviceServiceStore
import com.kontakt.sdk.android.ble.diagnostics.DiagnosticCharacteristicWriter
import com.kontakt.sdk.android.ble.diagnostics.DiagnosticPropertyIterator
import com.kontakt.sdk.android.ble.diagnostics.NotificationFrame
import com.kontakt.sdk.android.ble.exception.CharacteristicAbsentException
import com.kontakt.sdk.android.ble.exception.ServiceAbsentException
import com.kontakt.sdk.android.common.util.ArrayUtils
import java.util.concurrent.TimeUnit

/**
 * This class operates on top of [DiagnosticCharacteristicWriter] by aggregation
 * to provide the way to change diagnostic mode in Kontakt.io device
 * on byte level, and wrap it into simple objects such as [EnablingDiagnosticsMode], [Enabled].
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class DiagnosticsImpl(
    private val listener: ReportListener,
    private val gattController: GattController?,
    private val serviceStore: KontaktDeviceServiceStore?
) : Diagnostics {

    /**
     * Both fields are assigned only in start, so a callback that reaches them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var diagnosticCharacteristicWriter: DiagnosticCharacteristicWriter
    private lateinit var diagnosticPropertyIterator: DiagnosticPropertyIterator

    override fun start() {
        diagnosticCharacteristicWriter = DiagnosticCharacteristicWriter(serviceStore, gattController, listener)
        diagnosticPropertyIterator = DiagnosticPropertyIterator()
        listener.onEvent(EnablingDiagnosticsMode)
        catchingExceptions {
            // Single byte 0x01 switches the device into diagnostics mode
            diagnosticCharacteristicWriter.write(ByteArray(1) { 1 })

            // This is posted only if the write above did not throw. enableDiagnostics wraps itself
            // in catchingExceptions again, because it runs after this try block has already
            // exited.
            Handler(Looper.getMainLooper()).postDelayed({ enableDiagnostics() }, TimeUnit.SECONDS.toMillis(1))
        }
    }

    private fun enableDiagnostics() {
        catchingExceptions { diagnosticCharacteristicWriter.enableDiagnosticCharacteristic() }
    }

    /**
     * Absent service or characteristic maps to onNotSupported, and any other Exception maps to
     * onError, with a fixed message when the exception has none. Nothing is rethrown to the
     * caller.
     */
    private inline fun catchingExceptions(block: () -> Unit) {
        try {
            block()
        } catch (e: ServiceAbsentException) {
            e.printStackTrace()
            listener.onNotSupported()
        } catch (e: CharacteristicAbsentException) {
            e.printStackTrace()
            listener.onNotSupported()
        } catch (e: Exception) {
            e.printStackTrace()
            listener.onError(e.message ?: "Unknown error while startup of diagnostics characteristic")
        }
    }

    override fun close() {
        // With a null controller, close does nothing.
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
        Log.d(TAG, "Got notification bytes: " + ArrayUtils.bytesToString(characteristic.value))

        val notificationFrame = NotificationFrame.fromRawBytes(characteristic.value)
        diagnosticPropertyIterator.initializePropertyFromNotificationFrame(notificationFrame)
        // Frames build up across calls. Once every property is filled, the report is taken and the
        // cycle is reset before the listener is notified, so the next frame starts a fresh report.
        if (diagnosticPropertyIterator.allPropertiesInitialized()) {
            val report = diagnosticPropertyIterator.produceReport()
            diagnosticPropertyIterator.resetCycle()
            listener.onDiagnosticsReport(report)
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(
            listener: ReportListener,
            gattController: GattController?,
            serviceStore: KontaktDeviceServiceStore?
        ): DiagnosticsImpl {
            return DiagnosticsImpl(listener, gattController, serviceStore)
        }

        private val TAG = DiagnosticsImpl::class.java.simpleName
    }
}
