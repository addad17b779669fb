package com.kontakt.sdk.android.cloud.response;

/**
 * Why a cloud request failed: the server's message and HTTP status, or the I/O failure's message
 * with status 0.
 */
public class CloudError {

    private final int status;
    private final String message;

    public CloudError(int status, String message) {
        this.status = status;
        this.message = message == null ? "" : message;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "CloudError{status=" + status + ", message='" + message + "'}";
    }
}
