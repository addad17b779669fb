/*
 * Callers request a firmware file and receive it, or an error, through a callback.
 */
package com.kontakt.sdk.android.ble.dfu.firmwares;

import com.kontakt.sdk.android.common.model.Firmware;

/**
 * Provides firmware files.
 */
public interface IFirmwareFilesManager {

    void getFirmwareFile(Firmware firmware, FirmwareFileCallback callback);

    void close();
}
