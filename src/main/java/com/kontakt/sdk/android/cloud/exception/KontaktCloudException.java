package com.kontakt.sdk.android.cloud.exception;

import com.kontakt.sdk.android.cloud.response.CloudError;

/**
 * Thrown when the cloud answers a request with an error.
 */
public class KontaktCloudException extends Exception {

    private final CloudError error;

    public KontaktCloudException(CloudError error) {
        super(error.getMessage());
        this.error = error;
    }

    public CloudError getError() {
        return error;
    }
}
