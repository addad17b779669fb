/*
 * Fixed progress milestones, each pairing a percentage with a message shown to the listener;
 * during the upload the controller interpolates between two of them.
 */
package com.kontakt.sdk.android.ble.dfu;

enum DfuProgress {
    INITIALIZING(2, "Initializing firmware update"),
    FETCHING_FIRMWARE(4, "Fetching firmware data file"),
    FIRMWARE_FETCHED(8, "Firmware data file fetched"),
    AUTHORIZING(10, "Authorizing"),
    AUTHORIZED(12, "Authorization complete"),
    ENABLING_NOTIFICATIONS(15, "Enabling notifications"),
    NOTIFICATIONS_ENABLED(18, "Notifications enabled"),
    /**
     * This value and FIRMWARE_UPLOADED bound the upload range: the controller reports 20 plus 78
     * percent of the uploaded fraction.
     */
    UPLOADING_FIRMWARE(20, "Uploading firmware data"),
    FIRMWARE_UPLOADED(98, "Firmware data uploaded"),
    ACTIVATING_FIRMWARE(99, "Activating firmware"),
    FIRMWARE_ACTIVATED(100, "Firmware activated");

    private final int percent;
    private final String message;

    DfuProgress(int percent, String message) {
        this.percent = percent;
        this.message = message;
    }

    public int getPercent() {
        return percent;
    }

    public String getMessage() {
        return message;
    }
}
