/*
 * Maps a firmware to a file named from its name and version inside a firmwares folder of the app
 * cache. When that file exists it answers at once; otherwise it fetches the body through the cloud
 * client, writes it there and then reports it. The closed flag set by close is read only inside
 * the two cloud callbacks. Download and save failures reach the caller as a KontaktDfuException
 * marked recoverable.
 */
package com.kontakt.sdk.android.ble.dfu.firmwares;

import android.content.Context;

import com.kontakt.sdk.android.ble.exception.KontaktDfuException;
import com.kontakt.sdk.android.cloud.KontaktCloud;
import com.kontakt.sdk.android.cloud.response.CloudCallback;
import com.kontakt.sdk.android.cloud.response.CloudError;
import com.kontakt.sdk.android.cloud.response.CloudHeaders;
import com.kontakt.sdk.android.common.model.Firmware;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Downloads firmware files from the cloud into the app's cache, and hands on a file that is
 * already there without downloading it again. After close, results are dropped.
 */
public class FirmwareFilesManager implements IFirmwareFilesManager {

    private final File directory;
    private final KontaktCloud kontaktCloud;
    /**
     * Volatile so that a close on one thread is seen by the cloud callbacks running on another.
     */
    private volatile boolean closed;

    private FirmwareFilesManager(File directory, KontaktCloud kontaktCloud) {
        this.directory = directory;
        this.kontaktCloud = kontaktCloud;
    }

    public static IFirmwareFilesManager create(Context context, KontaktCloud kontaktCloud) {
        return new FirmwareFilesManager(new File(context.getCacheDir(), "firmwares"), kontaktCloud);
    }

    @Override
    public void getFirmwareFile(final Firmware firmware, final FirmwareFileCallback callback) {
        // For name fw and version 1.2 the file is fw-1.2.bin, because nothing but name and version
        // goes into the key.
        final File file = new File(directory, firmware.getName() + "-" + firmware.getVersion() + ".bin");
        // A hit calls back before this method returns, and the closed flag plays no part in it.
        if (file.exists()) {
            callback.onFileAvailable(file);
            return;
        }
        kontaktCloud.firmwares().data(firmware).execute(new CloudCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody response, CloudHeaders headers) {
                if (closed) {
                    return;
                }
                try {
                    // The whole body is read into memory before the folder or file is touched, so
                    // a failed read creates no file.
                    byte[] bytes = response.bytes();
                    // The folder is created only when missing, and a false from mkdirs becomes the
                    // IOException handled below.
                    if (!directory.isDirectory() && !directory.mkdirs()) {
                        throw new IOException("Cannot create " + directory);
                    }
                    // try-with-resources closes the stream even when write throws, and an existing
                    // file of that name is overwritten.
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(bytes);
                    }
                    callback.onFileAvailable(file);
                } catch (IOException e) {
                    // Read, folder and write failures all end here as one recoverable error.
                    callback.onError(new KontaktDfuException("Saving the firmware failed: " + e.getMessage(), true));
                }
            }

            @Override
            public void onError(CloudError error) {
                if (!closed) {
                    callback.onError(new KontaktDfuException("Downloading the firmware failed: " + error.getMessage(), true));
                }
            }
        });
    }

    @Override
    public void close() {
        // Later calls still deliver cached files and still start downloads, but the results of
        // those downloads are then dropped.
        closed = true;
    }
}
