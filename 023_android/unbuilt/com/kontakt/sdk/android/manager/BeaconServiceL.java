/*
 * Builds Android 5.0+ BLE scan configurations and starts and stops scans through the adapter's
 * BluetoothLeScanner for the abstract beacon service. createCallbackConfiguration wraps the legacy
 * LeScanCallback in a ranging or monitoring ScanCallback and bundles it with the scanner, filters,
 * scan mode and, for monitoring, the period. Ranging starts a scan at once with that callback.
 * Monitoring only records the callback here and hands the same configuration to the runners built
 * in createMonitorController. The scanCallback field carries the active callback from each start
 * hook to its stop hook, which passes that same instance to stopScan and then clears it.
 */
package com.kontakt.sdk.android.manager;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.Build;

import com.kontakt.sdk.android.factory.Callbacks;
import com.kontakt.sdk.android.factory.CallbacksL;
import com.kontakt.sdk.android.factory.Runners;
import com.kontakt.sdk.android.factory.RunnersL;

import java.io.Closeable;
import java.util.LinkedList;
import java.util.List;

/**
 * Beacon service implementation for Android 5.0 (Lollipop) and greater.
 *
 */

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BeaconServiceL
        extends AbstractBeaconService<RunnersL.Configuration> {

    /**
     * Callback of the operation in progress, so that stopScan receives the very instance the scan
     * was started with; null when nothing is active.
     */
    private ScanCallback scanCallback = null;

    @Override
    protected RunnersL.Configuration createCallbackConfiguration(BeaconManager.Configuration configuration,
                                                                 BluetoothAdapter.LeScanCallback wrappedScanCallback,
                                                                 Callbacks.CallbackType callbackType) {

        // Only MONITOR_CALLBACK selects the monitor callback and the monitor period; any other
        // type is treated as ranging.
        boolean isMonitoringCallback = callbackType == Callbacks.CallbackType.MONITOR_CALLBACK;

        ScanCallback callback = (isMonitoringCallback)
                ? CallbacksL.newMonitorCallackL(wrappedScanCallback)
                : CallbacksL.newRangeCallbackL(wrappedScanCallback);

        RunnersL.Configuration.Builder builder = RunnersL.Configuration.builder()
                .setBluetoothLeScanner(getBluetoothAdapter().getBluetoothLeScanner())
                .setForceScanConfiguration(configuration.forceScanConfiguration)
                .addScanFilters(ScanFilters.toScanFilterList(configuration.filtersList))
                .setScanCallback(callback)
                .setScanSettings(new ScanSettings.Builder().setScanMode(configuration.scanMode).build());

        // Ranging configurations leave the monitor period unset, since only the monitor controller
        // reads it.
        if (isMonitoringCallback) {
            builder.setMonitorPeriod(configuration.monitorPeriod);
        }

        return builder.build();
    }

    @Override
    protected void onRangingStart(RunnersL.Configuration configuration) {
        ScanSettings settings = configuration.scanSettings;
        // A new list is built from the configured filters, so the scanner is given its own list
        // rather than the configuration's.
        List<ScanFilter> filters = new LinkedList<>(configuration.scanFilterList);
        this.scanCallback = configuration.scanCallback;

        BluetoothLeScanner scanner = getBluetoothAdapter().getBluetoothLeScanner();
        scanner.startScan(filters, settings, this.scanCallback);
    }

    @Override
    protected void onRangingStop() {
        BluetoothLeScanner scanner = getBluetoothAdapter().getBluetoothLeScanner();

        // The adapter is queried again here rather than cached; with Bluetooth off it has no
        // scanner, and the scan has already ended.
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        // Cleared even when no scanner was available, so a later start always begins from an empty
        // state.
        scanCallback = null;
    }

    @Override
    protected void onMonitoringStarted(RunnersL.Configuration configuration) {
        // No scan is started here; the callback is only kept so onMonitoringStopped can stop and
        // close it.
        scanCallback = configuration.scanCallback;
    }

    @Override
    protected void onMonitoringStopped() {
        // Flushes and stops the scan, then closes the callback.
        finishScan(scanCallback);
        scanCallback = null;
    }

    @Override
    protected ForceScanController createForceScanControllerInstance(RunnersL.Configuration configuration) {
        // The force-scan runner shares this configuration, and with it the scanner, filters and
        // callback.
        return ForceScanController.of(
                RunnersL.newRunner(Runners.RunnerType.FORCE_SCAN_RUNNER, configuration)
        );
    }

    @Override
    protected MonitorController createMonitorController(RunnersL.Configuration configuration) {
        return new MonitorController.Builder()
                .setMonitorPeriod(configuration.monitorPeriod)
                .setMonitorActiveRunner(
                        RunnersL.newRunner(Runners.RunnerType.MONITOR_ACTIVE_RUNNER,
                                configuration)
                )
                .setMonitorPassiveRunner(
                        RunnersL.newRunner(Runners.RunnerType.MONITOR_PASSIVE_RUNNER,
                                configuration)
                )
                .build();
    }

    private void finishScan(ScanCallback scanCallback) {
        ensureScanFinished(scanCallback);
        // The callback is cast to Closeable, so any callback that reaches this path must implement
        // it.
        ensureClosed((Closeable) scanCallback);
    }

    /**
     * Ensure that scan is stopped.
     *
     * @param scanCallback Scan callback.
     */
    private void ensureScanFinished(ScanCallback scanCallback) {
        if (scanCallback != null) {
            BluetoothLeScanner scanner = getBluetoothAdapter().getBluetoothLeScanner();
            if (scanner != null) {
                // Flushing first hands results that the scanner is still holding to the callback
                // before the scan is stopped.
                scanner.flushPendingScanResults(scanCallback);
                scanner.stopScan(scanCallback);
            }
        }
    }
}
