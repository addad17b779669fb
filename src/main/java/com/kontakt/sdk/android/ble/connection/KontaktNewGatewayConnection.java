/*
 * Adds gateway and monitor operations to KontaktDeviceConnection. Every method returns void, so
 * results come back only through the listener each one takes. Each listener type belongs to one
 * kind of operation: reports, networks, BLE logs, monitor slot state or monitor storage.
 */
package com.kontakt.sdk.android.ble.connection;

import com.kontakt.sdk.android.ble.diagnostics.networks.NetworksListener;
import com.kontakt.sdk.android.ble.diagnostics.report.ReportListener;
import com.kontakt.sdk.android.ble.logs.BleLogsListener;
import com.kontakt.sdk.android.ble.monitor.readStorage.ReadStorageListener;
import com.kontakt.sdk.android.ble.monitor.slotState.MonitorStateListener;

/**
 * Operations of gateways and monitors that report over notifications: diagnostics, visible
 * networks, BLE logging and the KioCC monitor commands.
 */
public interface KontaktNewGatewayConnection extends KontaktDeviceConnection {

    void startDiagnostics(ReportListener listener);

    void monitorDiagnosticsInCycle(ReportListener listener, long interval);

    void startVisibleNetworkObservation(long interval, NetworksListener listener);

    void startBleLogging(BleLogsListener listener);

    /**
     * Takes a listener just like startBleLogging does.
     */
    void stopBleLogging(BleLogsListener listener);

    void readMonitorSlotState(String deviceId, MonitorStateListener listener);

    void readMonitorStorage(String deviceId, long fromTimestamp, long toTimestamp, long activationToken, long maxEntries,
                            ReadStorageListener listener);
}
