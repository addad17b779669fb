/*
 * Drives a BLE firmware update as a chain of asynchronous steps. It obtains the file bytes
 * (fetching them through the files manager when none were given), authorizes, then enables
 * notifications on the DFU response characteristic and then the data characteristic. Next it reads
 * the stored state, and either erases or resumes, uploading the file in transactions until the
 * device holds all of it and activates it. Each step is triggered by a GATT callback
 * (onCharacteristicChanged, onDescriptorWriteSuccess) that dispatches on the command and response
 * codes in the notification, and most commands are posted to a main-looper Handler after a short
 * delay. The upload position is shared across callbacks in nextTransaction, prevStoredBytes and
 * absoluteIndex, and progress and errors go to the listener, which must be set before initialize.
 */
package com.kontakt.sdk.android.ble.dfu;

import static com.kontakt.sdk.android.ble.dfu.DfuProgress.ACTIVATING_FIRMWARE;
import static com.kontakt.sdk.android.ble.dfu.DfuProgress.AUTHORIZED;
import static com.kontakt.sdk.android.ble.dfu.DfuProgress.AUTHORIZING;
import static com.kontakt.sdk.android.ble.dfu.DfuProgress.ENABLING_NOTIFICATIONS;
import static com.kontakt.sdk.android.ble.dfu.DfuProgress.FIRMWARE_ACTIVATED;
import static com.kontakt.sdk.android.ble.dfu.DfuProgress.FIRMWARE_UPLOADED;
import static com.kontakt.sdk.android.ble.dfu.DfuProgress.INITIALIZING;
import static com.kontakt.sdk.android.ble.dfu.DfuProgress.NOTIFICATIONS_ENABLED;
import static com.kontakt.sdk.android.ble.dfu.DfuProgress.UPLOADING_FIRMWARE;
import static com.kontakt.sdk.android.ble.dfu.KDFUCommand.ACTIVATE;
import static com.kontakt.sdk.android.ble.spec.KontaktDeviceCharacteristic.KDFU_DATA;
import static com.kontakt.sdk.android.ble.spec.KontaktDeviceCharacteristic.KDFU_RESPONSE;
import static com.kontakt.sdk.android.common.util.SDKPreconditions.checkNotNull;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.kontakt.sdk.android.ble.connection.CharacteristicEnabler;
import com.kontakt.sdk.android.ble.connection.ConnectionAuthorizationService;
import com.kontakt.sdk.android.ble.connection.ConnectionAuthorizationService.AuthorizationCallback;
import com.kontakt.sdk.android.ble.connection.GattController;
import com.kontakt.sdk.android.ble.connection.KontaktDeviceServiceStore;
import com.kontakt.sdk.android.ble.dfu.firmwares.FirmwareFileCallback;
import com.kontakt.sdk.android.ble.dfu.firmwares.IFirmwareFilesManager;
import com.kontakt.sdk.android.ble.exception.CharacteristicAbsentException;
import com.kontakt.sdk.android.ble.exception.KontaktDfuException;
import com.kontakt.sdk.android.ble.exception.ServiceAbsentException;
import com.kontakt.sdk.android.ble.spec.BluetoothDeviceCharacteristic;
import com.kontakt.sdk.android.ble.spec.KontaktDeviceCharacteristic;
import com.kontakt.sdk.android.ble.util.FileUtils;
import com.kontakt.sdk.android.common.log.Logger;
import com.kontakt.sdk.android.common.model.Firmware;
import com.kontakt.sdk.android.common.util.ArrayUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Targets API 18, the Android level that introduced the BluetoothGatt classes used here.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class DfuControllerImpl implements DfuController {

    /**
     * The GET_STATE reply arrives as data-characteristic notifications that are concatenated until
     * exactly this many bytes are collected: stored length at 4..8, open transaction size at 8..12
     * and a 64-byte stored header at 16..80.
     */
    private static final int READ_STATE_RESPONSE_EXPECTED_LENGTH = 80;
    /**
     * Number of leading file bytes compared with the device's stored header, to decide whether the
     * stored data belongs to this file.
     */
    private static final int FIRMWARE_HEADER_LENGTH = 64;
    /**
     * Default delay before posted commands, and the retry delay for a chunk write that was not
     * accepted.
     */
    private static final int OPERATION_TIMEOUT_MILLIS = 100;
    /**
     * Pause between consecutive no-response chunk writes.
     */
    private static final int SEND_CHUNK_TIMEOUT_MILLIS = 5;
    /**
     * Values of the trailing info byte in ERASE and ACTIVATE notifications: 0 means still running,
     * 1 means finished.
     */
    private static final int COMMAND_IN_PROGRESS = 0;
    private static final int COMMAND_DONE = 1;

    private final ConnectionAuthorizationService authorizationService;
    private final KontaktDeviceServiceStore serviceStore;
    private final IFirmwareFilesManager firmwareFilesManager;
    private final CharacteristicEnabler characteristicEnabler;
    /**
     * Every delayed step runs on the main thread; close removes all of its pending runnables.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Firmware firmware;

    /**
     * Whole firmware image; null until it is supplied or read from the fetched file.
     */
    byte[] firmwareFileBytes;
    final GattController gattController;
    FirmwareUpdateListener firmwareUpdateListener;
    /**
     * Accumulates data-characteristic notifications; it starts empty and is only ever appended to.
     */
    byte[] readStateResponseData = new byte[]{};
    /**
     * onFinished receives the milliseconds elapsed since this time.
     */
    long initializeTimestamp;

    /**
     * Transaction currently being sent; finalize also uses its size when it detects a reset.
     */
    private Transaction nextTransaction;
    /**
     * Offset added to the device's stored count to give the position in the file; it grows only
     * when the device's count fails to increase after a finalize.
     */
    private int absoluteIndex = 0;
    /**
     * Stored count last reported by the device, or read from its state, used to detect that the
     * count failed to increase.
     */
    private int prevStoredBytes = 0;
    /**
     * Payload size per write: the negotiated MTU minus the 3-byte ATT header.
     */
    private final int mtu;
    /**
     * When true, stored data is erased even if its header matches, so the upload restarts at byte
     * 0.
     */
    private final boolean forceErase;
    /**
     * Set by eraseAndReport so that the device's reply to that erase is not treated as a fresh
     * erase.
     */
    private boolean eraseTriggeredByError = false;

    /**
     * Passes every argument straight to the constructor; the file bytes may be null.
     */
    public static DfuControllerImpl create(byte[] firmwareFile,
                                           Firmware firmware,
                                           GattController gattController,
                                           KontaktDeviceServiceStore serviceStore,
                                           IFirmwareFilesManager firmwareFilesManager,
                                           ConnectionAuthorizationService authorizationService,
                                           int mtu,
                                           boolean forceErase) {

        return new DfuControllerImpl(firmwareFile,
                                firmware,
                                gattController,
                                serviceStore,
                                firmwareFilesManager,
                                authorizationService,
                                mtu,
                                forceErase);
    }

    /**
     * Every dependency except fileBytes is null-checked; null fileBytes makes initialize fetch the
     * file first.
     */
    DfuControllerImpl(byte[] fileBytes,
                      Firmware firmware,
                      GattController gattController,
                      KontaktDeviceServiceStore serviceStore,
                      IFirmwareFilesManager firmwareFilesManager,
                      ConnectionAuthorizationService authorizationService,
                      int mtu,
                      boolean forceErase) {

        checkNotNull(firmware, "Firmware is null.");
        checkNotNull(gattController, "GattController is null.");
        checkNotNull(serviceStore, "KontaktDeviceServiceStore is null.");
        checkNotNull(firmwareFilesManager, "FirmwareFilesManager is null.");
        checkNotNull(authorizationService, "DfuAuthorizationService is null.");

        this.firmware = firmware;
        this.firmwareFileBytes = fileBytes;
        this.gattController = gattController;
        this.serviceStore = serviceStore;
        this.firmwareFilesManager = firmwareFilesManager;
        this.authorizationService = authorizationService;
        // For example, an MTU of 23 leaves 20 bytes per chunk.
        this.mtu = mtu - 3;
        this.forceErase = forceErase;
        // Failures while enabling notifications reach the listener as recoverable errors.
        characteristicEnabler = new CharacteristicEnabler(gattController, this::reportRecoverableError);
    }

    @Override
    public void setFirmwareUpdateListener(FirmwareUpdateListener firmwareUpdateListener) {
        checkNotNull(firmwareUpdateListener, "FirmwareUpdateListener is null");
        this.firmwareUpdateListener = firmwareUpdateListener;
    }

    @Override
    public void initialize() {
        // Throws if no listener was set, before any callback or write happens.
        checkNotNull(firmwareUpdateListener, "DFU Listener must be set before starting an update procedure.");
        firmwareUpdateListener.onStarted();
        initializeTimestamp = System.currentTimeMillis();
        reportProgress(INITIALIZING.getPercent(), INITIALIZING.getMessage());
        // Without preloaded bytes, authorization waits until the fetched file has been read.
        if (firmwareFileBytes == null) {
            firmwareFilesManager.getFirmwareFile(firmware, createFirmwareFileCallback());
        } else {
            authorize();
        }
    }

    /**
     * The callback is installed before authorize so that the result reaches onAuthorized, which
     * starts enabling notifications.
     */
    void authorize() {
        reportProgress(AUTHORIZING.getPercent(), AUTHORIZING.getMessage());
        authorizationService.setAuthorizationCallback(createAuthorizationCallback());
        authorizationService.authorize();
    }

    /**
     * First notification to enable; its descriptor-write success in onDescriptorWriteSuccess leads
     * on to the data notification.
     */
    void enableDFUResponseNotification() throws CharacteristicAbsentException, ServiceAbsentException {
        Log.d("DFU", "Enabling dfu response notification");
        reportProgress(ENABLING_NOTIFICATIONS.getPercent(), ENABLING_NOTIFICATIONS.getMessage());
        BluetoothDeviceCharacteristic responseCharacteristic = serviceStore.getDfuResponseCharacteristic();
        characteristicEnabler.enableCharacteristic(responseCharacteristic);
    }

    /**
     * Second notification to enable; its success triggers readState, because the GET_STATE reply
     * arrives on this characteristic.
     */
    void enableDataNotification() throws CharacteristicAbsentException, ServiceAbsentException {
        Log.d("DFU", "Enabling data notification");
        BluetoothDeviceCharacteristic dataCharacteristic = serviceStore.getDfuDataCharacteristic();
        characteristicEnabler.enableCharacteristic(dataCharacteristic);
    }

    /**
     * Posted after 100 ms; the reply is handled by handleReadStateNotification, not by the
     * GET_STATE case of the response switch.
     */
    void readState() {
        delay(() -> {
            Log.d("DFU", "Reading state");
            sendCommand(KDFUCommand.GET_STATE.getCodeAsArray());
        });
    }

    /**
     * Completion arrives as an ERASE response whose last byte is 1, which starts the first
     * transaction.
     */
    void eraseStoredData() {
        delay(() -> {
            Log.d("DFU", "erasing state");
            sendCommand(KDFUCommand.ERASE.getCodeAsArray());
        });
    }

    /**
     * Sends immediately and needs nextTransaction to be set; callers that want the pause post it
     * through delay.
     */
    void startNextTransaction() {
        Log.d("DFU", "Starting new transaction");
        // The command code is followed by the size as 16 bits, low byte first: a size of 300
        // (0x012C) gives 0x2C then 0x01, and larger sizes keep only the low 16 bits.
        sendCommand(new byte[] {
                KDFUCommand.START_TRANSACTION.getCode(),
                (byte) (nextTransaction.getSize() & 0xFF),
                (byte) ((nextTransaction.getSize() >> 8) & 0xFF),
        });
    }

    /**
     * Sent after the last chunk; the FINALIZE_TRANSACTION response carries the device's stored
     * byte count.
     */
    void finalizeTransaction() {
        delay(() -> {
            Log.d("DFU", "Finalizing transaction");
            sendCommand(KDFUCommand.FINALIZE_TRANSACTION.getCodeAsArray());
        });
    }

    /**
     * Sent once the total stored count equals the file length; the outcome comes back through
     * handleActivateNotification.
     */
    private void activateFirmware() {
        delay(() -> {
            Log.d("DFU", "activating firmware ");
            sendCommand(ACTIVATE.getCodeAsArray());
        });
    }

    /**
     * After an erase the upload starts at offset 0, and progress jumps to the upload stage's 20
     * percent.
     */
    private void prepareFirstTransaction() {
        Log.d("DFU", "Preparing first transaction");
        nextTransaction = createTransaction(firmwareFileBytes, 0);
        reportProgress(UPLOADING_FIRMWARE.getPercent(), UPLOADING_FIRMWARE.getMessage());
    }

    private void handleReadStateNotification(byte[] value) {
        Log.d("DFU", "Read state notification");
        readStateResponseData = ArrayUtils.concat(readStateResponseData, value);
        // Returns until the concatenation is exactly 80 bytes long, for example after four 20-byte
        // notifications.
        if (readStateResponseData.length != READ_STATE_RESPONSE_EXPECTED_LENGTH) {
            return;
        }
        int storedBytesLength = ArrayUtils.byteArrayToInt(
                Arrays.copyOfRange(readStateResponseData, 4, 8));

        int transactionOpenSize = ArrayUtils.byteArrayToInt(
                Arrays.copyOfRange(readStateResponseData, 8, 12));

        byte[] storedFirmwareHeader = Arrays.copyOfRange(readStateResponseData, 16, 80);
        Log.d("DFU", "Entire readStateResponseData:  | " + ArrayUtils.bytesToString(readStateResponseData));
        Log.d("DFU", "Stored header:  | " + ArrayUtils.bytesToString(storedFirmwareHeader));

        byte[] fileFirmwareHeader = Arrays.copyOfRange(firmwareFileBytes, 0, FIRMWARE_HEADER_LENGTH);
        Log.d("DFU", "Header of file to apply:  | " + ArrayUtils.bytesToString(fileFirmwareHeader));
        Log.d("DFU", "Stored size: " + storedBytesLength
                + " open size: " + transactionOpenSize
                + " mtu: " + mtu
        );

        // Erase and restart when nothing is stored, when the stored header differs from the file's
        // first 64 bytes, or when an erase is forced.
        if (storedBytesLength == 0 ||
                !Arrays.equals(storedFirmwareHeader, fileFirmwareHeader) ||
                forceErase
        ) {
            Log.d("DFU", "Erasing, stored: " + storedBytesLength + " forceErase: " + forceErase);

            // Firmware is new
            prevStoredBytes = 0;
            // prevStoredBytes was zeroed so that the first finalize compares against zero.
            eraseStoredData();

        } else {
            // On resume the device's count is recorded as the baseline for finalize, and the next
            // transaction is built from that offset.
            prevStoredBytes = storedBytesLength;
            // Firmware is existing, continue from the stored bytes
            nextTransaction = createTransaction(firmwareFileBytes, storedBytesLength);
            // The start is posted with the default delay rather than sent inline.
            delay(this::startNextTransaction);
            Logger.d("Continuing firmware upload. Stored bytes: " + storedBytesLength);
        }
    }

    private void handleEraseNotification(KDFUResponse response, byte value) {

        // After eraseAndReport, the ERASE reply must not start a new upload.
        if (eraseTriggeredByError) {
            return;
        }

        if (response != KDFUResponse.SUCCESS) {
            reportRecoverableError("Error while erasing firmware data.");
        } else {
            // An info byte of 0 (in progress) is ignored; only the completion notification moves
            // on.
            if (value == COMMAND_DONE) {
                // command done
                prepareFirstTransaction();
                startNextTransaction();
            }
        }
    }

    /**
     * On success, chunk sending is posted after 100 ms; failures go through reportKDFUError.
     */
    private void handleStartTransactionNotification(KDFUResponse response) {
        if (response == KDFUResponse.SUCCESS) {
            Log.d("DFU", "Starting firmware transaction...");
            delay(this::prepareTransactionChunks);
        } else {
            Logger.e("DFU start transaction failed. Reason:" + response.name());
            reportKDFUError(response);
        }
    }

    private void handleFinalizeTransactionNotification(KDFUResponse response, byte[] storedSize) {
        int storedBytesCountRemote = ArrayUtils.byteArrayToInt(storedSize);
        // A remote count that does not increase means the device's transactions were reset, and
        // absoluteIndex absorbs the lost difference. For example, prevStoredBytes 1000,
        // transaction size 200 and remote 0 give absoluteIndex += 1200, a total of 1200. A later
        // remote 200 then exceeds the new baseline 0 and gives a total of 1400.
        if (storedBytesCountRemote <= prevStoredBytes) {
            // transactions have been reset, absolute index has to be restored back to previous last absolute index
            absoluteIndex += (prevStoredBytes + nextTransaction.getSize() - storedBytesCountRemote);
            Log.d("DFU", "Setting absolute index to: " + absoluteIndex + " remote stored: " + storedBytesCountRemote + " transaction size: " + nextTransaction.getSize());
        }
        // Updated before the success check, so a failed finalize still moves the baseline.
        prevStoredBytes = storedBytesCountRemote;
        int storedBytesCount = absoluteIndex + storedBytesCountRemote;
        if (response.equals(KDFUResponse.SUCCESS)) {
            reportPercentProgress(storedBytesCount);
            Log.d("DFU", "Transaction finalized. Total stored bytes: " + storedBytesCount + " current count: " + storedBytesCountRemote);
            // Activation needs the total to equal the file length exactly.
            if (storedBytesCount == firmwareFileBytes.length) {
                activateFirmware();
            } else {
                nextTransaction = createTransaction(firmwareFileBytes, storedBytesCount);
                delay(this::startNextTransaction);
            }
        } else {
            Logger.e("DFU transaction execution failed. Reason:" + response.name());
            reportKDFUError(response);
        }
    }

    private void handleActivateNotification(KDFUResponse response, byte additionalInfoByte) {
        Log.d("DFU", "ACTIVATE NOTIFICATION, additional info byte: " + ArrayUtils.bytesToString(new byte[]{additionalInfoByte}) +
                        " Response: " + ArrayUtils.bytesToString(new byte[]{response.getCode()}));

        if (response.equals(KDFUResponse.SUCCESS)) {
            // The device may send an in-progress notification (0) before a done one (1); only done
            // calls onFinished, and other info values are ignored.
            if (COMMAND_IN_PROGRESS == additionalInfoByte) {
                // command in progress
                reportProgress(ACTIVATING_FIRMWARE.getPercent(), ACTIVATING_FIRMWARE.getMessage());
            } else if (COMMAND_DONE == additionalInfoByte) {
                // command done
                reportProgress(FIRMWARE_ACTIVATED.getPercent(), FIRMWARE_ACTIVATED.getMessage());
                firmwareUpdateListener.onFinished(System.currentTimeMillis() - initializeTimestamp);
            }
        } else {
            reportKDFUError(response);
        }
    }

    private void reportKDFUError(KDFUResponse response) {
        // Header, size, checksum, fatal and disabled responses erase the stored image and are
        // fatal; FAILURE and INVALID_STATE are recoverable with no erase; SUCCESS and unlisted
        // codes report nothing.
        switch (response) {
            case IMAGE_CHECKSUM_INVALID:
                eraseAndReport("Received image checksum was invalid.");
                break;
            case IMAGE_HEADER_INVALID:
                eraseAndReport("Received image header has incorrect format.");
                break;
            case IMAGE_SIZE_INVALID:
                eraseAndReport("Received image size was invalid.");
                break;
            case FAILURE:
                reportRecoverableError("Some recoverable failure occurred.");
                break;
            case FATAL:
                eraseAndReport("Fatal error occured, erased transferred image.");
                break;
            case INVALID_STATE:
                reportRecoverableError("Invalid command was sent.");
                break;
            case DISABLED:
                eraseAndReport("DFU disabled because of data collection.");
                break;
            case SUCCESS:
                // nothing to do
                break;
            default:
                // unknown case
        }
    }

    private void eraseAndReport(String message) {
        // The flag is set first so the ERASE reply is ignored. After 100 ms ERASE is written
        // directly rather than through sendCommand, and the fatal error is reported once that
        // write has been issued.
        eraseTriggeredByError = true;
        Logger.d("Sending erase on unrecoverable error");
        delay(() -> {
            Log.d("DFU", "erasing state on fatal error");
            BluetoothDeviceCharacteristic characteristic;
            try {
                characteristic = serviceStore.getDfuCommandCharacteristic();
                characteristic.setValue(KDFUCommand.ERASE.getCodeAsArray());
            } catch (ServiceAbsentException | CharacteristicAbsentException e) {
                return;
            }
            gattController.writeCharacteristic(characteristic, false);
            reportFatalError(message);
        });
    }


    /**
     * Looks up the data characteristic once and passes it along the whole chunk chain.
     */
    void prepareTransactionChunks() {
        BluetoothDeviceCharacteristic dataCharacteristic;
        try {
            dataCharacteristic = serviceStore.getDfuDataCharacteristic();
        } catch (ServiceAbsentException | CharacteristicAbsentException e) {
            reportRecoverableError(e.getMessage());
            return;
        }
        List<byte[]> transactionChunks = nextTransaction.getChunksToSend();
        sendChunk(0, transactionChunks, dataCharacteristic);
    }

    /**
     * Sends one chunk per call and schedules the next itself, so chunks go out in order about
     * every 5 ms; once the index passes the last chunk, it finalizes.
     */
    void sendChunk(int index, List<byte[]> transactionChunks, BluetoothDeviceCharacteristic dataCharacteristic) {
        if (index >= transactionChunks.size()) {
            finalizeTransaction();
            return;
        }

        // No-response writes do not wait for an acknowledgement from the device, which is why the
        // sending is paced by a fixed delay.
        dataCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        dataCharacteristic.setValue(transactionChunks.get(index));
        Logger.d("Sending firmware chunk:  | " + ArrayUtils.bytesToString(dataCharacteristic.getValue()));

        // When the write is not accepted, the same index is retried after 100 ms instead of
        // advancing.
        if (!gattController.writeCharacteristic(dataCharacteristic)) {
            delay(() -> sendChunk(index, transactionChunks, dataCharacteristic), OPERATION_TIMEOUT_MILLIS);
            Logger.d("Failed to write transaction chunk characteristic. Retrying...");
            return;
        }

        int nextIndex = index + 1;
        delay(() -> sendChunk(nextIndex, transactionChunks, dataCharacteristic), SEND_CHUNK_TIMEOUT_MILLIS);
    }

    /**
     * Writes to the DFU command characteristic. A missing service or characteristic, or a rejected
     * write, is reported as a recoverable error and is not retried.
     */
    void sendCommand(byte[] value) {
        BluetoothDeviceCharacteristic characteristic;
        try {
            characteristic = serviceStore.getDfuCommandCharacteristic();
            characteristic.setValue(value);
        } catch (ServiceAbsentException | CharacteristicAbsentException e) {
            reportRecoverableError(e.getMessage());
            return;
        }

        if (!gattController.writeCharacteristic(characteristic, false)) {
            reportRecoverableError("Failed to write to characteristic: "
                    + characteristic.getName());
        } else {
            Logger.d("Sending command: " + characteristic.getUuid() + " | "
                    + Arrays.toString(characteristic.getValue()));
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        BluetoothDeviceCharacteristic bleDeviceCharacteristic
                = new BluetoothDeviceCharacteristic(characteristic);

        KontaktDeviceCharacteristic kontaktDeviceCharacteristic = bleDeviceCharacteristic
                .getKontaktDeviceCharacteristic();

        // Notifications from any other characteristic are reported as errors.
        if (kontaktDeviceCharacteristic != KDFU_RESPONSE && kontaktDeviceCharacteristic != KDFU_DATA) {
            reportRecoverableError("Received unknown response.");
            return;
        }

        if (kontaktDeviceCharacteristic == KontaktDeviceCharacteristic.KDFU_DATA) {
            handleReadStateNotification(characteristic.getValue());
            return;
        }

        byte[] value = characteristic.getValue();
        // Reads at least two bytes; unknown codes are reported as recoverable errors and dropped.
        KDFUCommand command = KDFUCommand.fromCode(value[0]);
        KDFUResponse response = KDFUResponse.fromCode(value[1]);

        if (command == null) {
            reportRecoverableError("Unknown characteristic change command. Code: " + value[0]);
            return;
        }

        if (response == null) {
            reportRecoverableError("Unknown characteristic change response. Code: " + value[1]);
            return;
        }

        switch (command) {
            case ERASE: {
                // The info byte is the last byte, whatever the length.
                byte eraseInfoByte = value[value.length - 1];
                handleEraseNotification(response, eraseInfoByte);
                break;
            }
            case START_TRANSACTION:
                handleStartTransactionNotification(response);
                break;
            case FINALIZE_TRANSACTION: {
                // command is executed
                byte[] storedSize = Arrays.copyOfRange(value, 2, value.length);
                handleFinalizeTransactionNotification(response, storedSize);
                break;
            }
            case ACTIVATE: {
                byte activateInfoByte = value[value.length - 1];
                handleActivateNotification(response, activateInfoByte);
                break;
            }
            case GET_STATE:
                // nothing to do with ready state command notification
                break;
            default:
                // unknown command
        }
    }

    @Override
    public void onDescriptorWriteSuccess(BluetoothGattDescriptor descriptor) {
        BluetoothDeviceCharacteristic bleDeviceCharacteristic = new BluetoothDeviceCharacteristic(
                descriptor.getCharacteristic());

        KontaktDeviceCharacteristic kontaktDeviceCharacteristic =
                bleDeviceCharacteristic.getKontaktDeviceCharacteristic();

        if (kontaktDeviceCharacteristic == KDFU_RESPONSE) {
            try {
                enableDataNotification();
            } catch (CharacteristicAbsentException | ServiceAbsentException e) {
                reportRecoverableError(e.getMessage());
            }

        } else if (kontaktDeviceCharacteristic == KDFU_DATA) {
            reportProgress(NOTIFICATIONS_ENABLED.getPercent(), NOTIFICATIONS_ENABLED.getMessage());
            readState();
        }
    }

    @Override
    public void onDescriptorWriteFailure(BluetoothGattDescriptor descriptor) {
        reportRecoverableError("Error while writing to descriptor: "
                + descriptor.getUuid().toString());
    }

    @Override
    public void close() {
        handler.removeCallbacksAndMessages(null);
        gattController.close();
        firmwareFilesManager.close();
        firmwareUpdateListener = null;
        characteristicEnabler.close();
    }

    // region Helper methods
    private FirmwareFileCallback createFirmwareFileCallback() {
        // The file is read fully into memory before authorization starts; read and fetch errors
        // are recoverable.
        return new FirmwareFileCallback() {
            @Override
            public void onFileAvailable(File file) {
                try {
                    firmwareFileBytes = FileUtils.toByteArray(new FileInputStream(file));
                    authorize();
                } catch (IOException e) {
                    reportRecoverableError(e.getMessage());
                }
            }

            @Override
            public void onError(KontaktDfuException exception) {
                reportRecoverableError(exception.getMessage());
            }
        };
    }

    /**
     * Authorization errors are reported as fatal, while the other setup errors here are
     * recoverable.
     */
    private AuthorizationCallback createAuthorizationCallback() {
        return new AuthorizationCallback() {
            @Override
            public void onAuthorized() {
                try {
                    reportProgress(AUTHORIZED.getPercent(), AUTHORIZED.getMessage());
                    enableDFUResponseNotification();
                } catch (CharacteristicAbsentException | ServiceAbsentException e) {
                    reportRecoverableError(e.getMessage());
                }
            }

            @Override
            public void onError(String message) {
                reportFatalError(message);
            }
        };
    }

    /**
     * Passes the file, the count of bytes already stored and the per-write payload size.
     */
    private Transaction createTransaction(byte[] firmwareFileBytes, int storedBytesCount) {
        return new Transaction(
                firmwareFileBytes,
                storedBytesCount,
                mtu
        );
    }

    /**
     * Uses the default delay of 100 ms.
     */
    void delay(Runnable runnable) {
        delay(runnable, OPERATION_TIMEOUT_MILLIS);
    }

    void delay(Runnable runnable, int delay) {
        handler.postDelayed(runnable, delay);
    }

    void reportProgress(int percent, String message) {
        if (firmwareUpdateListener != null) {
            firmwareUpdateListener.onProgress(percent, message);
        }
    }

    void reportPercentProgress(double storedBytes) {
        reportProgress(
                (int) getNormalizedPercentProgress(storedBytes),
                DfuProgress.UPLOADING_FIRMWARE.getMessage()
        );
    }

    /**
     * Maps the stored fraction onto the 20 to 98 range: half the file gives 0.78 × 50 + 20 = 59.
     */
    private double getNormalizedPercentProgress(double storedBytes) {
        double uploadPercent = (storedBytes / firmwareFileBytes.length) * 100.0;
        double delta = FIRMWARE_UPLOADED.getPercent() - UPLOADING_FIRMWARE.getPercent();

        return ((delta / 100.0) * uploadPercent) + UPLOADING_FIRMWARE.getPercent();
    }

    void reportRecoverableError(final String message) {
        reportError(message, true);
    }

    void reportFatalError(final String message) {
        reportError(message, false);
    }

    /**
     * Reports are dropped when no listener is set, for example after close.
     */
    void reportError(final String message, final boolean isRecoverable) {
        if (firmwareUpdateListener != null) {
            firmwareUpdateListener.onError(new KontaktDfuException(message, isRecoverable));
        }
    }
    // endregion
}
