/*
 * Writes a batch of beacon settings one characteristic at a time and, if a write fails, writes
 * back the old values of those already changed. Batch.select compares a Config or Profile with the
 * current characteristics and fills two maps with the same keys: new values to write and current
 * values to restore. process walks the write map, and each write's listener removes the entry just
 * written before starting the next, so after a failure the map holds only the failed and unwritten
 * keys. Those keys are then dropped from the restore map, and the rest are written back the same
 * way. Both passes share currentEntry for error codes.
 */
package com.kontakt.sdk.android.ble.connection.ibeacon;

import com.kontakt.sdk.android.ble.device.BeaconDevice;
import com.kontakt.sdk.android.common.log.Logger;
import com.kontakt.sdk.android.common.model.Config;
import com.kontakt.sdk.android.common.model.Profile;
import com.kontakt.sdk.android.common.util.SDKPreconditions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

class WriteBatchProcessor {

    private static final String TAG = WriteBatchProcessor.class.getSimpleName();

    /**
     * The processor does nothing until process is called.
     */
    static WriteBatchProcessor from(Batch batch, IBeaconConnection iBeaconConnection) {
        return new WriteBatchProcessor(batch, iBeaconConnection);
    }

    private final Batch batch;
    private final IBeaconConnection iBeaconConnection;

    /**
     * Entry being written or restored now; both passes' listeners read its key to choose the error
     * code, so it is set before each overwrite call.
     */
    private Map.Entry<String, Object> currentEntry = null;

    private WriteBatchProcessor(Batch batch, IBeaconConnection iBeaconConnection) {
        this.batch = batch;
        this.iBeaconConnection = iBeaconConnection;
    }

    void process(ProcessingListener processingListener) {
        // onStart fires even for an empty batch; with nothing to write, neither onFinish nor
        // finishWriteBatch follows.
        processingListener.onStart();
        // Writes follow the HashMap's iteration order, not the order in which select added the
        // keys.
        Iterator<Map.Entry<String, Object>> argumentIterator = batch.processIterator();
        if (argumentIterator.hasNext()) {
            process(argumentIterator, processingListener);
        }
    }

    private void process(final Iterator<Map.Entry<String, Object>> argumentIterator, final ProcessingListener processingListener) {
        // Each step builds a new listener around the same iterator, chaining the writes through
        // callbacks rather than a loop.
        final IBeaconConnection.WriteListener nextWriteListener = new IBeaconConnection.WriteListener() {

            @Override
            public void onWriteSuccess() {
                // The entry just written is removed only when another follows; after the last
                // write nothing is removed and the batch finishes.
                if (argumentIterator.hasNext()) {
                    argumentIterator.remove();
                    process(argumentIterator, processingListener);
                } else {
                    iBeaconConnection.finishWriteBatch();
                    processingListener.onFinish();
                }
            }

            @Override
            public void onWriteFailure() {
                // Example: if the map yields proximity, then major, then minor, proximity succeeds
                // and is removed, and major fails; the process map keeps major and minor, so
                // rollback restores only proximity.
                int errorCode = getErrorCode(currentEntry.getKey());
                Logger.e(TAG + ": write operation finished with failure - error code = " + errorCode);
                processingListener.onError(getErrorCode(currentEntry.getKey()));
                performRollback(processingListener);
            }

        };
        // next() runs only after hasNext() returned true, either in process(ProcessingListener) or
        // in onWriteSuccess.
        currentEntry = argumentIterator.next();
        String key = currentEntry.getKey();
        // Each key maps to one overwrite call and casts the value to the type select stored (UUID,
        // Long or Integer); an unknown key throws.
        if (key.equals("proximity")) {
            iBeaconConnection.overwriteProximity((UUID) currentEntry.getValue(), nextWriteListener);
        } else if (key.equals("interval")) {
            iBeaconConnection.overwriteAdvertisingInterval((Long) currentEntry.getValue(), nextWriteListener);
        } else if (key.equals("txPower")) {
            iBeaconConnection.overwritePowerLevel((Integer) currentEntry.getValue(), nextWriteListener);
        } else if (key.equals("major")) {
            iBeaconConnection.overwriteMajor((Integer) currentEntry.getValue(), nextWriteListener);
        } else if (key.equals("minor")) {
            iBeaconConnection.overwriteMinor((Integer) currentEntry.getValue(), nextWriteListener);
        } else {
            throw new IllegalStateException("Unrecognised tag: " + key);
        }
    }

    private void performRollback(ProcessingListener processingListener) {
        // Drops from the rollback map every key still present in the process map, which holds
        // the failed write and those not yet made, before rollback starts.
        batch.notifyProcessChanged();
        Iterator<Map.Entry<String, Object>> rollbackIterator = batch.rollbackIterator();
        // With nothing left to roll back, neither onRollbackStart nor any other rollback callback
        // fires, and the batch ends here.
        if (rollbackIterator.hasNext()) {
            processingListener.onRollbackStart();
            processRollback(rollbackIterator, processingListener);
        } else {
            iBeaconConnection.finishWriteBatch();
        }
    }

    private void processRollback(final Iterator<Map.Entry<String, Object>> argumentIterator, final ProcessingListener processingListener) {
        // Same chaining as process, but over the restore map and reporting through the rollback
        // callbacks.
        final IBeaconConnection.WriteListener nextWriteListener = new IBeaconConnection.WriteListener() {

            @Override
            public void onWriteSuccess() {
                if (argumentIterator.hasNext()) {
                    argumentIterator.remove();
                    processRollback(argumentIterator, processingListener);
                } else {
                    iBeaconConnection.finishWriteBatch();
                    processingListener.onRollbackFinish();
                }
            }

            @Override
            public void onWriteFailure() {
                // A failed restore ends the rollback; entries restored before it keep their old
                // values, and the failed one and any not yet reached are left unrestored.
                Logger.d("Batch not fully applied. Next write operation is required.");
                iBeaconConnection.finishWriteBatch();
                processingListener.onRollbackError(getErrorCode(currentEntry.getKey()));
            }

        };
        currentEntry = argumentIterator.next();
        String key = currentEntry.getKey();
        if (key.equals("proximity")) {
            iBeaconConnection.overwriteProximity((UUID) currentEntry.getValue(), nextWriteListener);
        } else if (key.equals("interval")) {
            iBeaconConnection.overwriteAdvertisingInterval((Long) currentEntry.getValue(), nextWriteListener);
        } else if (key.equals("txPower")) {
            iBeaconConnection.overwritePowerLevel((Integer) currentEntry.getValue(), nextWriteListener);
        } else if (key.equals("major")) {
            iBeaconConnection.overwriteMajor((Integer) currentEntry.getValue(), nextWriteListener);
        } else if (key.equals("minor")) {
            iBeaconConnection.overwriteMinor((Integer) currentEntry.getValue(), nextWriteListener);
        } else {
            throw new IllegalStateException("Unrecognised tag: " + key);
        }
    }

    static class Batch {

        /**
         * Keys are "proximity", "interval", "txPower", "major" and "minor"; process values are the
         * targets, and rollback values come from the device's current characteristics.
         */
        private final Map<String, Object> PROCESS_ARGUMENTS = new HashMap<>();
        private final Map<String, Object> ROLLBACK_ARGUMENTS = new HashMap<>();

        private void notifyProcessChanged() {
            // After a failure, the keys in both maps are the writes not applied (the failed one
            // and any never started), so removing them leaves only the keys to restore.
            ROLLBACK_ARGUMENTS.keySet().removeAll(PROCESS_ARGUMENTS.keySet());
        }

        private Iterator<Map.Entry<String, Object>> processIterator() {
            return PROCESS_ARGUMENTS.entrySet().iterator();
        }

        private Iterator<Map.Entry<String, Object>> rollbackIterator() {
            return ROLLBACK_ARGUMENTS.entrySet().iterator();
        }

        /**
         * Only values that differ from the current characteristics are queued, so a config equal
         * to the device state yields an empty batch. The rollback map keeps the current values.
         */
        static Batch select(Config config, BeaconDevice.BeaconCharacteristics characteristics) {
            SDKPreconditions.checkNotNull(config, "Config is null");
            Batch batch = new Batch();
            UUID proximityUUID = config.getProximityUUID();
            // A null proximity in the config leaves the proximity unchanged.
            if (proximityUUID != null && !characteristics.getProximityUUID().equals(proximityUUID)) {
                batch.PROCESS_ARGUMENTS.put("proximity", proximityUUID);
                batch.ROLLBACK_ARGUMENTS.put("proximity", characteristics.getProximityUUID());
            }
            // Example: a config interval of 350 against a current 900 puts interval=350 in the
            // process map and interval=900 in the rollback map; equal values add nothing.
            long advertisingInterval = config.getInterval();
            long currentInterval = characteristics.getAdvertisingInterval();
            if (currentInterval != advertisingInterval) {
                batch.PROCESS_ARGUMENTS.put("interval", advertisingInterval);
                batch.ROLLBACK_ARGUMENTS.put("interval", currentInterval);
            }
            int txPower = config.getTxPower();
            if (txPower != characteristics.getPowerLevel()) {
                batch.PROCESS_ARGUMENTS.put("txPower", txPower);
                batch.ROLLBACK_ARGUMENTS.put("txPower", characteristics.getPowerLevel());
            }
            int major = config.getMajor();
            if (major != characteristics.getMajor()) {
                batch.PROCESS_ARGUMENTS.put("major", major);
                batch.ROLLBACK_ARGUMENTS.put("major", characteristics.getMajor());
            }
            int minor = config.getMinor();
            if (minor != characteristics.getMinor()) {
                batch.PROCESS_ARGUMENTS.put("minor", minor);
                batch.ROLLBACK_ARGUMENTS.put("minor", characteristics.getMinor());
            }
            return batch;
        }

        /**
         * Works like the Config variant but compares only proximity, interval and txPower, so a
         * Profile never writes major or minor.
         */
        static Batch select(Profile profile, BeaconDevice.BeaconCharacteristics characteristics) {
            SDKPreconditions.checkNotNull(profile, "Profile is null");
            Batch batch = new Batch();
            UUID proximityUUID = profile.getProximityUUID();
            if (proximityUUID != null && !characteristics.getProximityUUID().equals(proximityUUID)) {
                batch.PROCESS_ARGUMENTS.put("proximity", proximityUUID);
                batch.ROLLBACK_ARGUMENTS.put("proximity", characteristics.getProximityUUID());
            }
            long advertisingInterval = profile.getInterval();
            long currentInterval = characteristics.getAdvertisingInterval();
            if (currentInterval != advertisingInterval) {
                batch.PROCESS_ARGUMENTS.put("interval", advertisingInterval);
                batch.ROLLBACK_ARGUMENTS.put("interval", currentInterval);
            }
            int txPower = profile.getTxPower();
            if (txPower != characteristics.getPowerLevel()) {
                batch.PROCESS_ARGUMENTS.put("txPower", txPower);
                batch.ROLLBACK_ARGUMENTS.put("txPower", characteristics.getPowerLevel());
            }
            return batch;
        }

    }

    /**
     * Maps a batch key to the error code passed to onError or onRollbackError; an unknown key
     * throws, as in process.
     */
    private static int getErrorCode(String key) {
        if (key.equals("interval")) {
            return 12;
        } else if (key.equals("proximity")) {
            return 8;
        } else if (key.equals("txPower")) {
            return 9;
        } else if (key.equals("major")) {
            return 10;
        } else if (key.equals("minor")) {
            return 11;
        }
        throw new IllegalStateException("Unrecognised tag: " + key);
    }

    /**
     * Order of callbacks: onStart, then onFinish or onError; after onError, if anything is left to
     * restore, onRollbackStart and then onRollbackFinish or onRollbackError.
     */
    interface ProcessingListener {
        void onStart();

        void onError(int errorCode);

        void onFinish();

        void onRollbackStart();

        void onRollbackFinish();

        void onRollbackError(int errorCode);
    }

}
