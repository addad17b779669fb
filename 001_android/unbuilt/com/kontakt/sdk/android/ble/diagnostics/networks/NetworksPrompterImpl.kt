/*
 * Runs a visible-network scan over a device's diagnostic characteristic and reports each network
 * found to a NetworksListener. start builds a DiagnosticCharacteristicWriter, announces
 * EnablingNetworksMode and enables diagnostics with command byte 0. The descriptor-write callbacks
 * then report Enabled or an error. Each characteristic change is parsed as a NotificationFrame and
 * decoded into a VisibleNetwork. start must run before close, because close reads the lateinit
 * writer.
 */
package com.kontakt.sdk.android.ble.diagnostics.networks

import android.annotation.TargetApi
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.os.Build
import android.util.Log

import com.kontakt.sdk.android.ble.connection.GattController
import com.kontakt.sdk.android.ble.connection.KontaktDeviceServiceStore
import com.kontakt.sdk.android.ble.diagnostics.DiagnosticCharacteristicWriter
import com.kontakt.sdk.android.ble.diagnostics.NotificationFrame
import com.kontakt.sdk.android.ble.diagnostics.util.RssiUtil
import com.kontakt.sdk.android.common.util.ConversionUtils.asInt

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class NetworksPrompterImpl(
    private val listener: NetworksListener,
    private val gattController: GattController?,
    private val serviceStore: KontaktDeviceServiceStore?
) : NetworksPrompter {

    companion object {

        private val TAG = NetworksPrompterImpl::class.java.simpleName

        @JvmStatic fun newInstance(listener: NetworksListener, gattController: GattController?, serviceStore: KontaktDeviceServiceStore?): NetworksPrompterImpl {
            return NetworksPrompterImpl(listener, gattController, serviceStore)
        }
    }

    private lateinit var diagnosticCharacteristicWriter: DiagnosticCharacteristicWriter

    override fun start() {
        diagnosticCharacteristicWriter =
            DiagnosticCharacteristicWriter(serviceStore, gattController, listener)
        listener.onEvent(EnablingNetworksMode)
        diagnosticCharacteristicWriter.enableDiagnosticsByCommandByte(0)
    }

    override fun close() {
        diagnosticCharacteristicWriter.close()
        // The controller is optional, so it is closed only when non-null.
        gattController?.close()
    }

    override fun onDescriptorWriteSuccess(descriptor: BluetoothGattDescriptor) {
        Log.d(TAG, "Enabled diagnostic characteristics correctly")
        listener.onEvent(Enabled)
    }

    override fun onDescriptorWriteFailure(descriptor: BluetoothGattDescriptor) {
        listener.onError("Error enabling descriptor for diagnostic characteristic")
    }

    override fun onCharacteristicChanged(characteristic: BluetoothGattCharacteristic) {
        val value = characteristic.value
        // A frame whose length byte exceeds the bytes present becomes an onError call, and the
        // frame is dropped.
        val notificationFrame = try {
            NotificationFrame.fromRawBytes(value)
        } catch (e: IllegalArgumentException) {
            listener.onError(e.message ?: "Malformed notification frame")
            return
        }

        // These reads sit outside the try, so a frame whose length byte is below 4 throws here or
        // below instead of reaching onError.
        val rssi = RssiUtil.getIntRssi(notificationFrame.payload[0])
        val authMode =
            VisibleNetworkAuthorizationMode.fromInt(asInt(notificationFrame.payload[1]))
        // The SSID is payload bytes 2 up to length - 2, cut at the first zero byte and decoded as
        // UTF-8. For example, length 10 gives bytes 2..7, and a zero at byte 5 leaves bytes 2..4.
        val ssid = String(
            notificationFrame.payload
                .copyOfRange(2, notificationFrame.length - 2)
                .takeWhile { it != 0.toByte() }
                .toByteArray()
        )
        listener.onVisibleNetwork(
            VisibleNetwork(
                rssi, authMode,
                ssid
            )
        )
    }
}
