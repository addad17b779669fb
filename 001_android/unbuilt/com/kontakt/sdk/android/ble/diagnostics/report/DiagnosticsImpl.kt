/*
 * Runs a diagnostics session over a GATT connection and turns notification frames into
 * DiagnosticsReport objects. start builds the writer and property iterator, emits
 * EnablingDiagnosticsMode and asks the writer to enable diagnostics. The descriptor callback then
 * emits Enabled or an error. Each characteristic change is parsed and fed to the iterator; once
 * every property is set, a report is produced, the cycle reset and the report delivered.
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
import com.kontakt.sdk.android.ble.diagnostics.DiagnosticPropertyIterator
import com.kontakt.sdk.android.ble.diagnostics.NotificationFrame
import com.kontakt.sdk.android.common.util.ArrayUtils

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class DiagnosticsImpl(private val listener: ReportListener,
                      private val gattController: GattController?,
                      private val serviceStore: KontaktDeviceServiceStore?
) : Diagnostics {

    companion object {
        private val TAG: String = DiagnosticsImpl::class.java.simpleName

        @JvmStatic
        fun newInstance(listener: ReportListener,
                        gattController: GattController?,
                        serviceStore: KontaktDeviceServiceStore?
        ): DiagnosticsImpl = DiagnosticsImpl(listener, gattController, serviceStore)
    }

    /**
     * Both helpers are created in start; using either one before start throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var diagnosticCharacteristicWriter: DiagnosticCharacteristicWriter
    private lateinit var diagnosticPropertyIterator: DiagnosticPropertyIterator

    override fun start() {
        diagnosticCharacteristicWriter = DiagnosticCharacteristicWriter(serviceStore,
                gattController,
                listener)
        diagnosticPropertyIterator = DiagnosticPropertyIterator()
        listener.onEvent(EnablingDiagnosticsMode)
        diagnosticCharacteristicWriter.enableDiagnosticsByCommandByte(1)
    }

    /**
     * Closes the writer and then the GATT controller, if one was given.
     */
    override fun close() {
        diagnosticCharacteristicWriter.close()
        gattController?.close()
    }

    /**
     * The failure is only passed to the listener; nothing here retries the write.
     */
    override fun onDescriptorWriteFailure(descriptor: BluetoothGattDescriptor) {
        listener.onError("Error enabling descriptor for diagnostic characteristic")
    }

    override fun onDescriptorWriteSuccess(descriptor: BluetoothGattDescriptor) {
        Log.d(TAG, "Enabled diagnostic characteristics correctly")
        listener.onEvent(Enabled)
    }

    override fun onCharacteristicChanged(characteristic: BluetoothGattCharacteristic) {
        Log.d(TAG, "Got notification bytes: " + ArrayUtils.bytesToString(characteristic.value))
        // A frame that fails to parse is reported and skipped, and the iterator keeps any
        // properties it already gathered.
        val frame = try {
            NotificationFrame.fromRawBytes(characteristic.value)
        } catch (e: IllegalArgumentException) {
            listener.onError(e.message ?: "Malformed notification frame")
            return
        }
        diagnosticPropertyIterator.initializePropertyFromNotificationFrame(frame)
        // The cycle is reset before the callback, so the next frame starts a new report whatever
        // the listener does.
        if (diagnosticPropertyIterator.allPropertiesInitialized()) {
            val report = diagnosticPropertyIterator.produceReport()
            diagnosticPropertyIterator.resetCycle()
            listener.onDiagnosticsReport(report)
        }
    }
}
