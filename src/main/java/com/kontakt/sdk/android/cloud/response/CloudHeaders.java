package com.kontakt.sdk.android.cloud.response;

import okhttp3.Headers;

/**
 * The headers of a cloud response.
 */
public class CloudHeaders {

    private final Headers headers;

    public CloudHeaders(Headers headers) {
        this.headers = headers;
    }

    public String get(String name) {
        return headers.get(name);
    }
}
