/*
 * Creates a BLE scan callback by passing a scan context, shuffles cache and event collector to a
 * MonitorCallback.
 */
package com.kontakt.sdk.android.ble.service;

import com.kontakt.sdk.android.ble.cache.FutureShufflesCache;
import com.kontakt.sdk.android.ble.configuration.ScanContext;
import com.kontakt.sdk.android.ble.monitoring.IEventCollector;

final class Callbacks {

    static BleScanCallback newCallback(ScanContext scanContext,
                                       FutureShufflesCache cache,
                                       IEventCollector collector) {
        // An empty anonymous subclass of MonitorCallback, built anew on each call.
        return new MonitorCallback(scanContext, cache, collector) {
        };
    }
}
