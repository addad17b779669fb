package com.kontakt.sdk.android.ble.dfu;

import com.kontakt.sdk.android.ble.exception.KontaktDfuException;

/**
 * Receives DFU events. After close no further events are delivered.
 */
public interface FirmwareUpdateListener {

    /** Callback fired on initialization. */
    void onStarted();

    /** Callback fired on successfully finished firmware update. */
    void onFinished(long updateDurationMillis);

    /** Callback used to notify about dfu process progress. */
    void onProgress(int percentComplete, String details);

    /** Callback fired on error during firmware update process */
    void onError(KontaktDfuException exception);
}
