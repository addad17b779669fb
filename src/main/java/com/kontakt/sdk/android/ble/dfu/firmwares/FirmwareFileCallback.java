package com.kontakt.sdk.android.ble.dfu.firmwares;

import com.kontakt.sdk.android.ble.exception.KontaktDfuException;

import java.io.File;

/**
 * Receives a firmware file once it is on the phone.
 */
public interface FirmwareFileCallback {

    void onFileAvailable(File file);

    void onError(KontaktDfuException exception);
}
