/*
 * Contract for a firmware-update controller: set an update listener, call initialize to start, and
 * call close to stop. It also receives characteristic changes and descriptor-write results.
 */
package com.kontakt.sdk.android.ble.dfu;

import com.kontakt.sdk.android.ble.connection.ChangeCharacteristicListener;
import com.kontakt.sdk.android.ble.connection.WriteDescriptorListener;

public interface DfuController extends ChangeCharacteristicListener,
                                WriteDescriptorListener {

    void initialize();

    void setFirmwareUpdateListener(FirmwareUpdateListener firmwareUpdateListener);

    void close();
}
