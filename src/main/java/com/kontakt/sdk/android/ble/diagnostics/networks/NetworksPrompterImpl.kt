/*
 * Runs a repeating visible-network scan over BLE. start() reports EnablingNetworksMode, then a
 * Timer sends command byte 0x0 through a DiagnosticCharacteristicWriter at the given interval, and
 * each send schedules the enabling of notifications. A successful descriptor write is reported as
 * Enabled. Each characteristic change is parsed as a NotificationFrame into a VisibleNetwork for
 * the listener, while malformed frames and failures go to listener.onError. start() must run
 * before close(), because close() uses the writer that start() creates.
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
import com.kontakt.sdk.android.common.log.Logger
import com.kontakt.sdk.android.common.util.ArrayUtils
import com.kontakt.sdk.android.common.util.ConversionUtils
import java.util.Timer
import java.util.TimerTask

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class NetworksPrompterImpl(
    private val listener: NetworksListener,
    private val gattController: GattController?,
    private val serviceStore: KontaktDeviceServiceStore?
) : NetworksPrompter {
    /**
     * There is one Timer. Once close() cancels it, it cannot schedule again, so calling start()
     * after close() throws IllegalStateException.
     */
    private val timer = Timer()
    private lateinit var diagnosticCharacteristicWriter: DiagnosticCharacteristicWriter

    override fun start(interval: Long) {
        diagnosticCharacteristicWriter =
            DiagnosticCharacteristicWriter(serviceStore, gattController, listener)

        listener.onEvent(EnablingNetworksMode)
        // The first send happens at once (delay 0), then every interval milliseconds on the
        // Timer's own thread; interval must be positive.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                Logger.d("$TAG: Sending diagnostics command (0x0) to Gateway...")
                diagnosticCharacteristicWriter.enableDiagnosticsByCommandByte(0x0)
            }
        }, 0, interval)
    }

    override fun close() {
        timer.cancel()
        diagnosticCharacteristicWriter.close()
        this.gattController?.close()
    }

    override fun onDescriptorWriteSuccess(descriptor: BluetoothGattDescriptor) {
        Log.d(TAG, "Enabled diagnostic characteristics correctly")
        listener.onEvent(Enabled)
    }

    override fun onDescriptorWriteFailure(descriptor: BluetoothGattDescriptor) {
        listener.onError("Error enabling descriptor for diagnostic characteristic")
    }

    override fun onCharacteristicChanged(characteristic: BluetoothGattCharacteristic) {
        Log.d(TAG, "characteristic value: ${ArrayUtils.bytesToString(characteristic.value)}")

        val frame = try {
            NotificationFrame.fromRawBytes(characteristic.value)
        } catch (e: IllegalArgumentException) {
            listener.onError(e.message ?: "Malformed notification frame")
            return
        }
        // The frame length minus 2 marks where the SSID ends in the payload. For example, length
        // 10 gives ssidEnd 8, so payload[2..7] holds SSID bytes, payload[0] the RSSI and
        // payload[1] the authorization mode.
        val ssidEnd = frame.length - 2
        // Rejects payloads too short for the two leading bytes and SSID bounds that fall outside
        // the payload; an ssidEnd of 2 passes and yields an empty SSID.
        if (frame.payload.size < 2 || ssidEnd < 2 || ssidEnd > frame.payload.size) {
            listener.onError("Malformed visible network frame")
            return
        }
        val rssi = RssiUtil.getIntRssi(frame.payload[0])
        val authorizationMode =
            VisibleNetworkAuthorizationMode.fromInt(ConversionUtils.asInt(frame.payload[1]))

        // SSID bytes end at the first zero byte
        val ssidCharArray = frame.payload
            .copyOfRange(2, ssidEnd)
            .takeWhile { it.toInt() != 0x0 }
            .toByteArray()
        // Decoded with the platform default charset.
        val ssid = String(ssidCharArray)

        listener.onVisibleNetwork(VisibleNetwork(rssi, authorizationMode, ssid))
    }

    companion object {

        private val TAG = NetworksPrompterImpl::class.java.simpleName

        @JvmStatic
        fun newInstance(
            listener: NetworksListener,
            gattController: GattController?,
            serviceStore: KontaktDeviceServiceStore?
        ): NetworksPrompterImpl = NetworksPrompterImpl(listener, gattController, serviceStore)
    }

}
