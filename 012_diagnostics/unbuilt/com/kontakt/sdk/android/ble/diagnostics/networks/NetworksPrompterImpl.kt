/*
 * Runs a scan for visible networks over the diagnostic characteristic. start writes a single zero
 * byte, then one second later on the main looper enables notifications on that characteristic.
 * Descriptor-write callbacks report Enabled or an error, and each characteristic change is parsed
 * into a VisibleNetwork for the listener. Missing-service and missing-characteristic exceptions
 * map to onNotSupported, and all other exceptions map to onError.
 */
package com.kontakt.sdk.android.ble.diagnostics.networks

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
import com.kontakt.sdk.android.ble.diagnostics.NotificationFrame
import com.kontakt.sdk.android.ble.diagnostics.util.RssiUtil
import com.kontakt.sdk.android.ble.exception.CharacteristicAbsentException
import com.kontakt.sdk.android.ble.exception.ServiceAbsentException
import com.kontakt.sdk.android.common.util.ConversionUtils
import java.util.concurrent.TimeUnit

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class NetworksPrompterImpl(private val listener: NetworksListener,
                           private val gattController: GattController?,
                           private val serviceStore: KontaktDeviceServiceStore?) : NetworksPrompter {

    /**
     * Assigned only in start, so enableDiagnostics must not run before start.
     */
    private lateinit var diagnosticCharacteristicWriter: DiagnosticCharacteristicWriter

    override fun start() {
        diagnosticCharacteristicWriter = DiagnosticCharacteristicWriter(serviceStore, gattController, listener)
        listener.onEvent(EnablingNetworksMode)
        catchingExceptions {
            // ByteArray(1) is a one-element array holding a zero byte.
            diagnosticCharacteristicWriter.write(ByteArray(1))

            // The delayed call runs outside this try block, so enableDiagnostics wraps itself in
            // catchingExceptions again.
            Handler(Looper.getMainLooper()).postDelayed(
                this::enableDiagnostics, TimeUnit.SECONDS.toMillis(1))
        }
    }

    private fun enableDiagnostics() {
        catchingExceptions {
            diagnosticCharacteristicWriter.enableDiagnosticCharacteristic()
        }
    }

    /**
     * Catch order matters: the two specific exceptions must precede Exception, or they would be
     * reported as errors rather than as unsupported.
     */
    private inline fun catchingExceptions(block: () -> Unit) {
        try {
            block()
        } catch (sae: ServiceAbsentException) {
            sae.printStackTrace()
            listener.onNotSupported()
        } catch (cae: CharacteristicAbsentException) {
            cae.printStackTrace()
            listener.onNotSupported()
        } catch (e: Exception) {
            e.printStackTrace()
            // Falls back to a fixed text when the exception carries no message.
            listener.onError(e.message
                ?: "Unknown error while startup of diagnostics characteristic")
        }
    }

    override fun close() {
        // Does nothing when no controller was supplied.
        gattController?.close()
    }

    override fun onDescriptorWriteSuccess(descriptor: BluetoothGattDescriptor) {
        Log.d(TAG, "Enabled diagnostic characteristics correctly")
        listener.onEvent(Enabled)
    }

    override fun onDescriptorWriteFailure(descriptor: BluetoothGattDescriptor) = listener.onError("Error enabling descriptor for diagnostic characteristic")

    override fun onCharacteristicChanged(characteristic: BluetoothGattCharacteristic) {
        val rawData = characteristic.value
        val frame = NotificationFrame.fromRawBytes(rawData)
        // Payload layout: byte 0 is RSSI, byte 1 is the authorization mode, and the SSID starts at
        // index 2.
        val rssi = RssiUtil.getIntRssi(frame.payload[0])
        val authorization = VisibleNetworkAuthorizationMode.fromInt(ConversionUtils.asInt(frame.payload[1]))
        // The SSID covers indices 2 up to frame.length - 2 and stops at the first zero byte. For
        // example, with length 10 the slice is bytes 2 to 7; if byte 5 is zero, the SSID is bytes
        // 2 to 4.
        val ssid = String(frame.payload.copyOfRange(2, frame.length - 2)
            .takeWhile { it.toInt() != 0 }.toByteArray())
        listener.onVisibleNetwork(VisibleNetwork(rssi, authorization, ssid))
    }

    companion object {


        private val TAG = NetworksPrompterImpl::class.java.simpleName

        /**
         * JvmStatic exposes the factory to Java callers as a static method.
         */
        @JvmStatic
        fun newInstance(listener: NetworksListener,
                        gattController: GattController?,
                        serviceStore: KontaktDeviceServiceStore?) = NetworksPrompterImpl(listener, gattController, serviceStore)
    }


}
