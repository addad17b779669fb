/*
 * Runs a logging session with the device over its KioCC channel. start installs a listener on a
 * KioCCConnection, sends the enable request and schedules repeating prolong requests on a Timer.
 * stop cancels the timer, sends the disable request and closes the connection. GATT callbacks
 * arrive through the three on* methods and go straight to the same connection, which turns them
 * into onDataRetrieved or onError calls. Incoming bytes are decoded from CBOR into BleLog and
 * reach the BleLogsListener either as a log entry or as the Enabled status.
 */
package com.kontakt.sdk.android.ble.logs

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor

import com.kontakt.sdk.android.ble.cbor.getCborMapper
import com.kontakt.sdk.android.ble.connection.GattController
import com.kontakt.sdk.android.ble.connection.KontaktDeviceServiceStore
import com.kontakt.sdk.android.ble.kiocc.KioCCConnection
import com.kontakt.sdk.android.ble.kiocc.KioCCListener
import com.kontakt.sdk.android.common.log.Logger

import java.util.Timer
import java.util.TimerTask

/**
 * Implementation of [BleLogger] that manages BLE logging from the device.
 *
 * This class:
 * - Enables/disables BLE logging on the device
 * - Processes incoming log messages
 * - Sends periodic prolong commands
 *
 * @param listener Listener for logging events
 * @param gattController Controller for BLE GATT operations
 * @param serviceStore Store containing references to Kontakt device services
 */
internal class BleLoggerImpl(
    private val listener: BleLogsListener,
    gattController: GattController,
    serviceStore: KontaktDeviceServiceStore,
) : BleLogger {

    /**
     * Cancelled in stop, and a cancelled Timer rejects new tasks, so one instance supports only a
     * single start/stop cycle.
     */
    private val timer = Timer()
    private val kioCCConnection = KioCCConnection(gattController, serviceStore)

    /**
     * Set when stop runs before notifications were on: the disable request then goes out from
     * onDescriptorWriteSuccess, and the connection is closed after it.
     */
    private var closeAfterDisable = false

    /**
     * Starts BLE logging.
     *
     * This method:
     * 1. Sets up a listener to receive and process incoming log messages
     * 2. Sends a command to enable BLE logging on the device
     * 3. Schedules periodic prolong commands
     */
    override fun start() {
        // The listener is set before the enable request is sent, so the device's reply to that
        // request already has a handler.
        kioCCConnection.setKioCCListener(object : KioCCListener {
            /**
             * Processes data received from the device via KioCC.
             *
             * Parses CBOR-formatted log messages and forwards them to the logs listener.
             * Also handles enable success messages from the device.
             *
             * @param data Raw data received from the device
             */
            override fun onDataRetrieved(data: ByteArray) {
                try {
                    val bleLog = getCborMapper().readValue(data, BleLog::class.java)
                    // The mid check comes first, so a message with mid 0x201 is a log entry even
                    // if its rid is 0x202. Otherwise rid 0x202, the rid EnableBleLogging sends,
                    // counts as confirmation that logging is on. Any other message is dropped
                    // silently.
                    when {
                        bleLog.mid == BLE_MID_LOG_TYPE -> listener.onBleLog(bleLog)
                        bleLog.rid == ENABLE_LOG_MESSAGE_ID -> listener.onEvent(BleLoggingStatus.Enabled)
                    }
                } catch (e: Exception) {
                    Logger.e("Error parsing CBOR data: ${e.message}")
                }
            }

            /**
             * Handles errors that occur during KioCC operations.
             *
             * Forwards error messages to the listener.
             *
             * @param message Error message
             */
            override fun onError(message: String) {
                listener.onError(message)
            }
        })

        // EnablingBleLogging is reported before the request; Enabled follows only when the
        // confirming message arrives.
        listener.onEvent(BleLoggingStatus.EnablingBleLogging)

        kioCCConnection.executeCommand(EnableBleLogging())

        // The first prolong fires 15000 ms after start and then every 15000 ms, on the Timer's own
        // thread rather than the caller's.
        timer.schedule(object : TimerTask() {
            /**
             * Periodically sends prolong commands to the device.
             */
            override fun run() {
                Logger.d("${TAG}: Sending ble log prolong command")
                kioCCConnection.executeCommand(ProlongConnection())
            }
        }, PROLONG_INTERVAL, PROLONG_INTERVAL)
    }

    /**
     * Stops BLE logging.
     *
     * This method:
     * 1. Cancels the periodic timer
     * 2. Sends a command to disable BLE logging on the device
     * 3. Updates the status to Disabled
     * 4. Closes the KioCC connection
     */
    override fun stop() {
        timer.cancel()
        // Disabled is reported right after the disable request is issued, without waiting for a
        // reply. The connection is closed last, after that request has been issued.
        listener.onEvent(BleLoggingStatus.DisablingBleLogging)
        kioCCConnection.executeCommand(DisableBleLogging())
        listener.onEvent(BleLoggingStatus.Disabled)
        if (kioCCConnection.isCharacteristicEnabled) kioCCConnection.close() else closeAfterDisable = true
    }

    /**
     * Called when a characteristic's value changes.
     *
     * Forwards the event to the KioCC connection for processing.
     *
     * @param characteristic The characteristic that changed
     */
    override fun onCharacteristicChanged(characteristic: BluetoothGattCharacteristic) {
        kioCCConnection.onCharacteristicChanged(characteristic)
    }

    /**
     * Called when a descriptor write operation succeeds.
     *
     * Forwards the event to the KioCC connection for processing.
     *
     * @param descriptor The descriptor that was successfully written
     */
    override fun onDescriptorWriteSuccess(descriptor: BluetoothGattDescriptor?) {
        kioCCConnection.onDescriptorWriteSuccess(descriptor)
        if (closeAfterDisable) kioCCConnection.close()
    }

    /**
     * Called when a descriptor write operation fails.
     *
     * Forwards the event to the KioCC connection for processing.
     *
     * @param descriptor The descriptor that failed to write
     */
    override fun onDescriptorWriteFailure(descriptor: BluetoothGattDescriptor?) {
        kioCCConnection.onDescriptorWriteFailure(descriptor)
    }
}
